/*
 * Reuses FragmentUseCar, setting its targetStatus to -1 when the page params load.
 */
package com.tortelin.evmotorist.fragment;

public class FragmentMyOrder extends FragmentUseCar {
    @Override
    public void loadPageManagerParams() {
        targetStatus = -1;
    }
}
