package com.belsavik.codes;

/**
 * Provides the contract for retrieving a CodeEntry instance from any type of
 * source that implements this interface.
 */
public interface CodeProvider {

    /**
     * CodeTable matches code against entry values and returns null when none matches.
     */
    CodeEntry getEntry(int code);
}
