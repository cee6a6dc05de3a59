/*
 * Pairs a ResolveInfo with a float weight and its owning AppResolverAdapter; compareTo sorts
 * heavier entries first, and equals and hashCode look only at the weight.
 */
package com.brivitro.classic;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable
{
    public final ResolveInfo resolveInfo;

    final AppResolverAdapter owner;

    /**
     * Public and mutable, and it feeds hashCode, so changing it moves the entry's hash.
     */
    public float weight;

    public WeightedResolveInfo( AppResolverAdapter owner, ResolveInfo resolveInfo )
    {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }


    public final int compareTo( Object another )
    {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) another;

        // The difference of raw float bits gives descending order for non-negative weights: this
        // 2.0 against another 1.0 gives a negative result, so 2.0 sorts first.
        return Float.floatToIntBits( weightedResolveInfo.weight ) - Float.floatToIntBits( weight );
    }


    @SuppressWarnings({"RedundantIfStatement"})
    public final boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }

        if ( obj == null )
        {
            return false;
        }

        if ( getClass() != obj.getClass() )
        {
            return false;
        }

        WeightedResolveInfo rhs = (WeightedResolveInfo) obj;

        // Comparing bits rather than values makes NaN equal to NaN and 0.0 unequal to -0.0,
        // consistent with hashCode.
        if ( Float.floatToIntBits( weight ) != Float.floatToIntBits( rhs.weight ) )
        {
            return false;
        }

        return true;
    }


    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits( weight );

        return result;
    }


    public final String toString()
    {
        final StringBuilder sb = new StringBuilder();

        sb.append( "[" );
        sb.append( "resolveInfo:" ).append( resolveInfo.toString() );
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append( "; weight:" ).append( new BigDecimal( weight ) );
        sb.append( "]" );

        return sb.toString();
    }


}
