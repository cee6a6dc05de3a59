/*
 * Immutable value pairing an activity component with a long time and a float weight. The String
 * constructor parses a flattened component name and delegates to the main constructor. equals,
 * hashCode and toString all read the same three fields, so instances with equal components, equal
 * times and identical weight bit patterns compare equal and hash alike.
 */
package com.brivitro.classic;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Activity with a time and a weight.
 */
public final class ActivityTimeWeight {

    /**
     * Activity reference.
     */
    public final ComponentName activity;

    /**
     * Time.
     */
    public final long time;

    /**
     * Weight.
     */
    public final float weight;

    /**
     * C'tor.
     */
    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * C'tor.
     */
    public ActivityTimeWeight(String activity, long time, float weight) {
        // unflattenFromString returns null for a string it cannot parse, which leaves activity
        // null; equals and hashCode both accept a null activity.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (obj == null) {
                equal = false;
            } else if (this.getClass() != obj.getClass()) {
                equal = false;
            } else {
                final ActivityTimeWeight other = (ActivityTimeWeight) obj;
                if (this.activity == null) {
                    if (other.activity != null) {
                        return false;
                    }
                } else if (!this.activity.equals(other.activity)) {
                    return false;
                }
                if (this.time != other.time) {
                    equal = false;
                } else {
                    // Comparing bit patterns rather than values makes NaN equal to NaN and 0.0f
                    // differ from -0.0f, matching what hashCode uses.
                    equal = Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
                }
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = prime + ((this.activity == null) ? 0 : this.activity.hashCode());
        // Folds the 64-bit time into 32 bits by XOR of its halves, so a time of 1L << 32
        // contributes 1.
        result = prime * result + (int) (this.time ^ (this.time >>> 32));
        result = prime * result + Float.floatToIntBits(this.weight);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.activity);
        builder.append("; time:").append(this.time);
        // BigDecimal prints the exact binary value of the float, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }

}
