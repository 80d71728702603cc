package com.belsavik.codes.category;

/**
 * Category type that is also the base of the wide and compact group types.
 */
public class GroupCategory extends Category {
}
