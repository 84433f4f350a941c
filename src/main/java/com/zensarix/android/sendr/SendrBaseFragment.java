package com.zensarix.android.sendr;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that SendrActivity hosts.
 */
public class SendrBaseFragment extends Fragment {
}
