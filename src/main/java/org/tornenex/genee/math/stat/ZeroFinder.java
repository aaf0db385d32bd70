/*
 * Finds a root of a one-variable function by bisection on [a, b], halving the interval about
 * epsilon-many times and returning the last midpoint.
 */
package org.tornenex.genee.math.stat;

import org.tornenex.genee.math.stat.function.UnivariateFloatFunction;

public class ZeroFinder
{
	private ZeroFinder()
	{
	}

	public static float bisection( float a, float b, float epsilon, UnivariateFloatFunction function )
	{
		float c = 0f;

		float fa = function.evaluate( a );
		float fb = function.evaluate( b );
		float fc;

		float alpha;

		// If both endpoints have the same sign, a message is printed and 0f is returned.
		if( fa * fb > 0 )
		{
			System.out.println( "Function has no root on this interval" );
			return 0f;
		}

		// number of halvings needed to shrink the interval below epsilon
		int n = ( int )( 1 + ( Math.ceil( ( Math.log( b - a ) - Math.log( epsilon ) ) / Math.log( 2 ) ) ) );

		// Example: b - a = 1 and epsilon = 0.01 give ceil(6.64) + 1 = 8 halvings; a midpoint with
		// an exact zero returns early.
		for( int i = 0; i < n; i++ )
		{
			c = a + 0.5f * ( b - a );
			fc = function.evaluate( c );

			if( fa * fc < 0 )
			{
				b = c;
				fb = fc;
			}
			else if( fa * fc > 0 )
			{
				a = c;
				fa = fc;
			}
			else
			{
				alpha = c;
				return alpha;
			}
		}
		return c;
	}
}
