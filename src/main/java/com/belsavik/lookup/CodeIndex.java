package com.belsavik.lookup;

import com.belsavik.codes.CodeProvider;

/**
 * Package-internal view of a code table.
 */
interface CodeIndex extends CodeProvider {
}
