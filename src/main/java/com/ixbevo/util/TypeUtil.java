/*
 * Converts loosely typed values (objects or strings) into primitives, dates, intents, URIs and hex
 * digests, returning a caller default or null instead of throwing on bad input. The Object
 * overloads take a Number's own value first; otherwise they parse toString() after cleanNumber
 * strips whitespace and commas. The String overloads parse without that cleaning, and the hash
 * helpers build their hex text through toHexString.
 */
package com.ixbevo.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TypeUtil {

	/**
	 * A null string gives false, but an empty string gives true because the loop never runs.
	 */
	public static boolean areDigits( String txt ) {
		boolean allDigits = false;
		if ( txt != null ) {
			allDigits = true;
			for ( int i = 0; i < txt.length(); i++ ) {
				char c = txt.charAt( i );
				if ( !Character.isDigit( c ) ) {
					allDigits = false;
					break;
				}
			}
		}
		return allDigits;
	}

	/**
	 * Returns null instead of throwing when x is null or not assignable, e.g. cast(5,
	 * Number.class) is 5 but cast("5", Integer.class) is null.
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T cast( Object x, Class<T> type ) {
		T v = null;
		if ( x != null ) {
			boolean yes = type.isAssignableFrom( x.getClass() );
			if ( yes ) v = (T)x;
		}
		return v;
	}

	static String cleanNumber( String txt ) {
		// Removes every run of whitespace and commas, so "1, 234 567" becomes "1234567".
		return txt.replaceAll( "[\\s,]+", "" );
	}

	/**
	 * Two nulls are equal, but non-null values must have exactly the same runtime class, so
	 * Integer 1 and Long 1 are unequal.
	 */
	public static boolean equals( Object v1, Object v2 ) {
		boolean eq = false;
		if ( (v1 == v2) )
			eq = true;
		else if ( (v1 != null) && (v2 != null) ) {
			Class<? extends Object> c = v1.getClass();
			Class<?> c2 = v2.getClass();
			if ( c.equals( c2 ) )
				eq = v1.equals( v2 );
		}

		return eq;
	}

	/**
	 * The default is used only for null; numbers are true when non-zero (0.5 is true), and other
	 * values test their first trimmed character, so "yes" is true while "false" and "" are false.
	 */
	public static boolean toBoolean( Object v, boolean def ) {
		boolean ret = def;

		if ( v != null ) {
			if ( v instanceof Number ) {
				Number n = (Number)v;
				ret = n.doubleValue() != 0.0;
			} else if ( v instanceof Boolean )
				ret = (Boolean)v;
			else {
				String s = v.toString().trim();
				ret = s.startsWith( "t" ) || s.startsWith( "T" ) || s.startsWith( "Y" ) || s.startsWith( "y" ) || s.startsWith( "1" );
			}
		}
		return ret;
	}

	public static boolean toBoolean( String txt ) {
		boolean v = false;
		if ( txt != null ) {
			txt = txt.trim();
			v = txt.startsWith( "Y" ) || txt.startsWith( "y" ) || txt.startsWith( "T" ) || txt.startsWith( "t" ) || txt.startsWith( "1" );
		}
		return v;
	}

	public static Date toDate( String txt, SimpleDateFormat fmt ) {
		Date d = null;
		if ( fmt != null )
			try {
				d = fmt.parse( txt );
			} catch ( ParseException ex ) {
				ex.printStackTrace();
			}
		return d;
	}

	/**
	 * Strings go through cleanNumber, so "1,234.5" gives 1234.5; an empty string or a parse
	 * failure keeps the default.
	 */
	public static double toDouble( Object v, double def ) {
		double dbl = def;

		if ( v != null ) {
			if ( v instanceof Number ) {
				Number n = (Number)v;
				dbl = n.doubleValue();
			} else {
				String str = v.toString();
				if ( str.length() != 0 ) try {
					str = cleanNumber( str );
					dbl = Double.parseDouble( str );
				} catch ( Exception ex ) {
					; // Keeps the default
				}
			}
		}

		return dbl;
	}

	/**
	 * Unlike the Object overload, nothing is cleaned here, so "1,234" fails and returns def.
	 */
	public static double toDouble( String txt, double def ) {
		try {
			if ( (txt != null) && (txt.length() != 0) )
				def = Double.parseDouble( txt );
		} catch ( Exception ex ) {
			// Keeps the default
		}
		return def;
	}

	public static float toFloat( Object v, float def ) {
		float flt = def;

		if ( v != null ) {
			if ( v instanceof Number ) {
				Number n = (Number)v;
				flt = n.floatValue();
			} else {
				String str = v.toString();
				if ( str.length() != 0 ) try {
					str = cleanNumber( str );
					flt = Float.parseFloat( str );
				} catch ( Exception ex ) {
					; // Keeps the default
				}
			}
		}

		return flt;
	}

	/**
	 * An empty string is not checked first, but the parse exception is caught, so it also returns
	 * the default.
	 */
	public static float toFloat( String txt, float def ) {
		float n = def;

		if ( txt != null )
			try {
				n = Float.parseFloat( txt );
			} catch ( Exception ex ) {
				; // Keeps the default
			}

		return n;
	}

	public static String toHexString( byte[] bytes ) {
		StringBuilder hexString = new StringBuilder();

		for ( byte b : bytes ) {
			// Masking with 0xFF maps a negative byte into 0..255, e.g. (byte)-1 becomes 255, which
			// is "ff". A single digit such as "a" gets a leading 0, so each byte always gives two
			// characters.
			String hex = Integer.toHexString( b & 0xFF );
			if ( hex.length() == 1 ) // Add a leading 0
				hexString.append( "0" );

			hexString.append( hex );
		}

		// Locale.US keeps the upper-casing free of locale-specific case rules, so "0a" becomes
		// "0A".
		return hexString.toString().toUpperCase( Locale.US );
	}

	/**
	 * Numbers are truncated by intValue, so 3.9 gives 3, while the string "3.9" fails parseInt and
	 * keeps the default.
	 */
	public static int toInt( Object v, int def ) {
		int n = def;
		if ( v != null ) {
			if ( v instanceof Number ) {
				Number nn = (Number)v;
				n = nn.intValue();
			} else {
				String str = v.toString();
				if ( str.length() != 0 ) try {
					str = cleanNumber( str );
					n = Integer.parseInt( str );
				} catch ( Exception ex ) {
					; // Keeps the default
				}
			}
		}

		return n;
	}

	/**
	 * Each element falls back to def on its own; a null array gives null and a null element gives
	 * def.
	 */
	public static int[] toInt( String[] txts, int def ) {
		if ( txts == null ) return null;

		int[] ret = new int[ txts.length ];
		for ( int i = 0; i < txts.length; i++ ) {
			int v = toInt( txts[ i ], def );
			ret[ i ] = v;
		}

		return ret;
	}

	public static Intent toIntent( String txt ) {
		Intent it = null;
		if ( txt != null )
			try {
				// 1 = Intent.URI_INTENT_SCHEME
				it = Intent.parseUri( txt, 1 );
			} catch ( Exception ex ) {
				; // Keeps the default
			}
		return it;
	}

	public static long toLong( Object v, long def ) {
		long lng = def;

		if ( v != null ) {
			if ( v instanceof Number ) {
				Number n = (Number)v;
				lng = n.longValue();
			} else {
				String str = v.toString();
				if ( str.length() != 0 ) try {
					str = cleanNumber( str );
					lng = Long.parseLong( str );
				} catch ( Exception ex ) {
					; // Keeps the default
				}
			}
		}

		return lng;
	}

	/**
	 * A fresh MessageDigest is made per call, so calls share no state; the 16-byte digest becomes
	 * 32 hex characters.
	 */
	public static String toMd5HexString( byte[] bytes ) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance( "MD5" );
			algorithm.reset();
			algorithm.update( bytes );
			return toHexString( algorithm.digest() );
		} catch ( NoSuchAlgorithmException ex ) {
			throw new RuntimeException( ex );
		}
	}

	public static String toMd5HexString( String data ) {
		// getBytes() uses the platform default charset, and a null string throws.
		return toMd5HexString( data.getBytes() );
	}

	public static String toSha256HexString( byte[] bytes ) {
		try {
			// The 32-byte digest becomes 64 hex characters.
			MessageDigest algorithm = MessageDigest.getInstance( "SHA-256" );
			algorithm.reset();
			algorithm.update( bytes );
			return toHexString( algorithm.digest() );
		} catch ( NoSuchAlgorithmException ex ) {
			throw new RuntimeException( ex );
		}
	}

	public static String toSha256HexString( String data ) {
		return toSha256HexString( data.getBytes() );
	}

	public static URI toURI( String str ) {
		URI uri = null;
		if ( (str != null) && (str.length() != 0) )
			try {
				// URI.create throws IllegalArgumentException on bad syntax, which is caught and
				// leaves the result null.
				uri = URI.create( str );
			} catch ( Exception ex ) {
				; // Keeps the default no URI
			}
		return uri;
	}

	public static URL toURL( File file ) {
		URL url = null;
		if ( file != null ) {
			// The file's absolute path becomes a "file:" URI, whose text is then parsed by the
			// String overload.
			URI uri = file.toURI();
			if ( uri != null )
				url = toURL( uri.toString() );
		}

		return url;
	}

	public static URL toURL( String str ) {
		URL url = null;
		if ( (str != null) && (str.length() != 0) )
			try {
				url = new URL( str );
			} catch ( Exception ex ) {
				; // Keeps the default no URL
			}
		return url;
	}

	public static Uri toUri( File file ) {
		Uri uri = null;
		if ( file != null ) {
			URI tmp = file.toURI();
			if ( tmp != null )
				uri = toUri( tmp.toString() );
		}

		return uri;
	}

	public static Uri toUri( String str ) {
		Uri uri = null;
		if ( (str != null) && (str.length() != 0) )
			try {
				// Uri.parse is lenient, so most non-empty strings give a Uri even when they are
				// not well formed.
				uri = Uri.parse( str );
			} catch ( Exception ex ) {
				; // Keeps the default no URI
			}
		return uri;
	}

}
