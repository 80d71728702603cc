/*
 * Compares a device fingerprint with one stored earlier. serialize joins the non-null slots from
 * readCurrentState with "|", prefixing each with its slot letter. checkState parses a stored
 * string into 27 slots, the last one gathering unrecognised tokens. It then builds a bit mask of
 * the slots that differ, logs any difference through AppContext.keyValueLog, and reports valid
 * when no set bit is also in ignoreMask.
 */
package com.belsavik.app.core;

import com.belsavik.core.platform.Services;
import com.belsavik.text.TextUtils;

/**
 * Fingerprint of up to 26 slots, lettered A to Z. Slots 2 and 3 hold the device model and unique
 * id, and subclasses fill the rest in loadState.
 */
public abstract class AbstractStateDiff implements StateTracker {

    private int ignoreMask = 0;

    @Override
    public final String serialize() {
        // For example, model "X1" in slot 2 and id "u9" in slot 3 serialize as "CX1|Du9".
        String[] state = readCurrentState();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < state.length; i++) {
            if (state[i] != null) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append((char) ('A' + i)).append(state[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public final boolean checkState(String context, String state) {
        boolean valid;
        String[] previous = null;
        if (state != null) {
            previous = new String[27];
            String[] tokens = TextUtils.split(state, "|");
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i] == null || tokens[i].length() <= 0) {
                    continue;
                }
                // Token "CX1" maps to slot 2 with value "X1". A token that starts outside 'A' to
                // 'Z' (lowercase letters included) or has only one character goes to slot 26
                // instead, joined with "|".
                int index = tokens[i].charAt(0) - 'A';
                if (index < 0 || index >= 0x1a || tokens[i].length() <= 1) {
                    if (previous[26] == null) {
                        previous[26] = tokens[i];
                    } else {
                        previous[26] += "|" + tokens[i];
                    }
                } else {
                    previous[index] = tokens[i].substring(1);
                }
            }
        }
        // Previous stays null only for a null input string, which is logged as unreadable and
        // still treated as valid.
        if (previous == null) {
            AppContext.keyValueLog.registerSuspiciousActivity(context + "-unreadable", state);
            valid = true;
        } else {
            int diffs = 0;
            String[] current = readCurrentState();
            for (int i = 0; i < current.length; i++) {
                if (current[i] == null && previous[i] == null) {
                    continue;
                }
                // Only a present current value that differs counts as a change
                boolean match = current[i] == null ||
                        (previous[i] != null &&
                        previous[i].equals(current[i]));
                if (!match) {
                    // Bit i marks slot i; for example, a changed model in slot 2 sets bit 4.
                    diffs |= 1 << i;
                }
            }
            // Bit 26 marks that the stored string held unrecognised tokens.
            if (previous[26] != null) {
                diffs |= 1 << 26;
            }
            valid = (ignoreMask & diffs) == 0;
            if (diffs != 0) {
                AppContext.keyValueLog.registerSuspiciousActivity(context + "-diff", describeDiff(diffs, current, previous));
            }
        }
        return valid;
    }

    /**
     * Slots 2 and 3 are filled before loadState, so a subclass can overwrite them or fill any
     * other slot.
     */
    private String[] readCurrentState() {
        String[] data = new String[26];
        data[2] = Services.platform.getDeviceModel();
        data[3] = Services.platform.getUniqueId();
        data[4] = null;
        loadState(data);
        return data;
    }

    protected abstract void loadState(String[] data);

    /**
     * Flagged slots appear as "C":{"c":current,"s":stored}, and other non-null current slots as
     * plain "C":"value". A null side prints as the text null.
     */
    private static String describeDiff(int flags, String[] current, String[] previous) {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (int i = 0; i < current.length; i++) {
            if (((1 << i) & flags) != 0) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('\"').append((char) ('A' + i)).append("\":{\"c\":\"")
                        .append(current[i]).append("\",\"s\":\"")
                        .append(previous[i])
                        .append("\"}");
            } else if (current[i] != null) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('\"').append((char) ('A' + i)).append("\":\"")
                        .append(current[i]).append('\"');
            }
        }
        // Previous has 27 entries and current has 26, so this reads only the unrecognised-token
        // slot, under the key "un".
        if (previous.length > current.length && previous[previous.length - 1] != null) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("\"un\":\"")
                    .append(previous[previous.length - 1])
                    .append('\"');
        }
        sb.append('}');

        return sb.toString();
    }

}
