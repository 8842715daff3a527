/*
 * Shows one WorkProcess on a screen of its own. newInstance stores the object in the arguments
 * Bundle. onCreateView reads it back and writes the name, opinion and completion rate into three
 * labels, each with a fixed prefix.
 */
package vn.lanleno.vasc.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;

public class WorkProcessDetailFragment extends BaseFragment {
	WorkProcess workProcess ;
	/**
	 * The WorkProcess travels in the arguments Bundle, where onCreateView reads it back.
	 */
	public static WorkProcessDetailFragment newInstance(WorkProcess pWorkProcess) {
		WorkProcessDetailFragment f = new WorkProcessDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("workProcess", pWorkProcess);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only newInstance sets these arguments, so the fragment must be created through it. A
		// null field prints as "null" after its prefix.
		workProcess = (WorkProcess) getArguments().getSerializable("workProcess");
		View v= inflater.inflate(R.layout.fragment_work_process_detail, container, false);
		TextView txtHovaTen = (TextView)v.findViewById(R.id.work_hovaten);
		txtHovaTen.setText("Họ và tên : "+ workProcess.hoTen);
		
		TextView txtYKien = (TextView)v.findViewById(R.id.work_ykien);
		txtYKien.setText("Ý kiến : "+ workProcess.yKienXuLy);
		
		TextView txtHoanThanh = (TextView)v.findViewById(R.id.work_hoanthanh);
		txtHoanThanh.setText("Tỷ lệ hoàn thành : "+ workProcess.tyLeHoanThanh);
		
		return v;
	}
	
}
