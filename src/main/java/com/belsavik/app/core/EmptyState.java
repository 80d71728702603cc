/*
 * Empty marker class with no members; AppContext holds one instance.
 */
package com.belsavik.app.core;

public final class EmptyState {

}
