package com.belsavik.codes;

import com.belsavik.codes.category.BasicCategory;
import com.belsavik.codes.category.Category;
import com.belsavik.codes.category.CompactGroupCategory;
import com.belsavik.codes.category.ExtendedCategory;
import com.belsavik.codes.category.GroupCategory;
import com.belsavik.codes.category.SimpleCategory;
import com.belsavik.codes.category.SpecialCategory;
import com.belsavik.codes.category.StandardCategory;
import com.belsavik.codes.category.WideGroupCategory;

import java.util.HashMap;

/**
 * Maps a category value to the corresponding Category object.
 */
public final class CategoryRegistry {

    /**
     * Filled only in the static initializer. register is private, so the map is not written after
     * the class is loaded.
     */
    private static final HashMap categories;

    static {
        categories = new HashMap();

        // Each value gets its own Category instance, so two values of the same type are distinct
        // objects. Compare categories by type, not by identity.
        register(categories,   0, new BasicCategory());

        register(categories,   1, new SimpleCategory());
        register(categories,   2, new SimpleCategory());
        register(categories,   3, new SimpleCategory());
        register(categories,   4, new SimpleCategory());
        register(categories,   5, new SimpleCategory());
        register(categories,   6, new SimpleCategory());
        register(categories,   7, new SimpleCategory());

        register(categories,   8, new StandardCategory());

        register(categories,   9, new GroupCategory());
        register(categories,  10, new GroupCategory());

        // WideGroupCategory and CompactGroupCategory extend GroupCategory, so an instanceof
        // GroupCategory test also matches these values.
        register(categories,  11, new WideGroupCategory());

        register(categories,  12, new GroupCategory());

        register(categories,  13, new WideGroupCategory());

        register(categories,  14, new GroupCategory());
        register(categories,  15, new GroupCategory());
        register(categories,  16, new GroupCategory());
        register(categories,  17, new SimpleCategory());
        register(categories,  18, new GroupCategory());
        register(categories,  19, new SimpleCategory());
        register(categories,  20, new GroupCategory());
        register(categories,  21, new SimpleCategory());
        register(categories,  22, new GroupCategory());
        register(categories,  23, new SimpleCategory());

        register(categories,  24, new CompactGroupCategory());

        register(categories,  25, new SimpleCategory());
        register(categories,  26, new SimpleCategory());
        register(categories,  27, new GroupCategory());
        register(categories,  28, new SimpleCategory());
        register(categories,  29, new GroupCategory());
        register(categories,  30, new CompactGroupCategory());
        register(categories,  31, new CompactGroupCategory());
        register(categories,  32, new GroupCategory());
        register(categories,  33, new GroupCategory());
        register(categories,  34, new GroupCategory());

        register(categories,  35, new WideGroupCategory());

        register(categories,  36, new GroupCategory());
        register(categories,  37, new CompactGroupCategory());
        register(categories,  38, new SimpleCategory());

        register(categories,  39, new SpecialCategory());

        // Value 40 is not registered, so lookup returns null for it.
        register(categories,  41, new SimpleCategory());
        register(categories,  42, new SimpleCategory());
        register(categories,  43, new SimpleCategory());
        register(categories,  44, new SimpleCategory());
        register(categories,  45, new SimpleCategory());
        register(categories,  46, new SimpleCategory());
        register(categories,  47, new SimpleCategory());
        register(categories,  48, new SimpleCategory());
        register(categories,  49, new SimpleCategory());
        register(categories,  50, new SimpleCategory());
        register(categories,  51, new GroupCategory());
        register(categories,  52, new CompactGroupCategory());
        register(categories,  53, new GroupCategory());
        register(categories,  54, new GroupCategory());
        register(categories,  55, new GroupCategory());
        register(categories,  56, new GroupCategory());
        register(categories,  57, new SimpleCategory());
        register(categories,  58, new GroupCategory());
        register(categories,  59, new GroupCategory());
        register(categories,  60, new GroupCategory());
        register(categories,  61, new SimpleCategory());
        register(categories,  62, new GroupCategory());
        register(categories,  63, new GroupCategory());
        register(categories,  64, new GroupCategory());
        register(categories,  65, new SimpleCategory());
        register(categories,  66, new CompactGroupCategory());
        register(categories,  67, new SimpleCategory());
        register(categories,  68, new CompactGroupCategory());
        register(categories,  69, new CompactGroupCategory());

        register(categories,  70, new ExtendedCategory());

        register(categories,  71, new SimpleCategory());
        register(categories,  72, new GroupCategory());
        register(categories,  73, new SimpleCategory());

        // Values 74-98 are not registered. Value 100 is the category of the default table's entry
        // with key 1.
        register(categories,  99, new SimpleCategory());
        register(categories, 100, new GroupCategory());
    }

    /**
     * Returns null for any value not registered above, including negative values.
     */
    public static Category lookup(final int category) {
        final Integer key = new Integer(category);

        return categories.containsKey(key) ? (Category) categories.get(key) : null;
    }

    /**
     * A repeated key would replace the earlier category, because HashMap.put overwrites the old
     * mapping.
     */
    private static void register(final HashMap map, final int key, final Category category) {
        map.put(new Integer(key), category);
    }
}
