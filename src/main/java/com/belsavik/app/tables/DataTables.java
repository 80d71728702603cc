package com.belsavik.app.tables;

/**
 * Final fixes only the array references; callers can still change the bytes.
 */
public final class DataTables {

    public static final byte[] primaryTable = new byte[] {/* placeholder */};

    public static final byte[] secondaryTable = new byte[] {/* placeholder */};

    public static final byte[] tertiaryTable = new byte[] {/* placeholder */};

}
