package vn.lanleno.vasc.vanban;

import vn.lanleno.vasc.qlvbdh.BaseFragment;

/**
 * Search of the document lists; type 0 searches internal, 1 outgoing and 2 incoming documents.
 */
public class SearchFragment extends BaseFragment {
    public int type;
}
