package vn.lanleno.vasc.vanban;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.AppTest;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

/** What the tests of the document screens (incoming, outgoing, internal) share. */
public abstract class VanBanTest extends AppTest {

    /** Waits for the top screen to be of this class, with its view, and returns it. */
    protected static <T extends Fragment> T top(MainActivity main, Class<T> type) throws Exception {
        return waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
        });
    }

    /** The numbers (số hiệu) a document list shows, in order. */
    protected static String numbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            numbers.add(((VanBan) list.getAdapter().getItem(i)).soHieu);
        }
        return numbers.toString();
    }

    /** Waits for the text view to show something and returns it. */
    protected static String text(View parent, int id) throws Exception {
        TextView view = parent.findViewById(id);
        return waitFor(() -> view.getText().length() > 0 ? view.getText().toString() : null);
    }

    /** Picks the spinner's entry with this label once it is offered. */
    protected static void choose(View parent, int spinnerId, String label) throws Exception {
        Spinner spinner = parent.findViewById(spinnerId);
        spinner.setSelection(waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
            }
            return null;
        }));
        waitFor(() -> label.equals(String.valueOf(spinner.getSelectedItem())));
    }

    /** Ticks the person with this name in a list of people. */
    protected static void tick(View parent, int listId, String name) throws Exception {
        ListView list = parent.findViewById(listId);
        int position = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((Person) list.getAdapter().getItem(i)).name)) return i;
            }
            return null;
        });
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.item_checkbox)).performClick();
    }

    /** The page of the top screen's pager that is of this class. */
    protected static View page(MainActivity main, Class<? extends Fragment> type) throws Exception {
        return waitFor(() -> {
            Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            for (Fragment f : top.getChildFragmentManager().getFragments()) {
                if (type == f.getClass() && f.getView() != null) return f.getView();
            }
            return null;
        });
    }

    /** Opens the drawer, which reloads the counters, waits for the counter to read count, closes it. */
    protected static void counter(MainActivity main, int id, int count) throws Exception {
        tap(main, R.id.menu_id);
        TextView counter = main.findViewById(id);
        try {
            waitFor(() -> counter.getText().toString().equals(" [" + count + "]"));
        } catch (AssertionError e) {
            assertEquals(" [" + count + "]", counter.getText().toString());
        }
        tap(main, R.id.menu_id);
    }
}
