package com.code.util;

/**
 * A request that can be cancelled, as BaseFragment's asyncTask holds it.
 */
public interface RequestTask {

    void cancel();
}
