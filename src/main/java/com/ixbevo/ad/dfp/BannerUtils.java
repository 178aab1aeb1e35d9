/*
 * Helpers for ad banners: comparing, describing and parsing AdSize values, choosing the sizes that
 * fit a slot, building config keys, and reconciling an old list of Banner objects with a new one.
 * The size helpers feed each other: parseAdSizes splits a comma list and hands each token to
 * parseAdSize, and getValidAdSizes filters and orders such a list for one container. The list
 * helpers rely on Banner equality through indexOf, so two distinct Banner objects count as the
 * same slot whenever equals says so.
 */
package com.ixbevo.ad.dfp;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.network.OnlineConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Convenience class containing things related to Banner.
 */
public class BannerUtils {

    /**
     * Lazily compiled in parseAdSize under a lock on the class.
     */
    static Pattern ptnSize = null;

	/**
	 * Compares element by element, so the same sizes in another order are unequal; two null arrays
	 * are equal, as are two null entries at the same index.
	 */
	public static boolean adSizesEqual(AdSize[] sizes1, AdSize[] sizes2) {
		if (sizes1 == sizes2) {
			return true;
		}
		if (sizes1 == null || sizes2 == null) {
			return false;
		}
		
		if (sizes1.length != sizes2.length) {
			return false;
		}
		
		for (int i=0; i<sizes1.length; i++) {
			AdSize sz1 = sizes1[i];
			AdSize sz2 = sizes2[i];
			if (sz1 == sz2) {
				continue;
			}
			if (sz1 == null || sz2 == null) {
				return false;
			}
			if (!sz1.equals(sz2)) {
				return false;
			}
		}
		
		return true;
	}

	public static String describe(AdSize size) {
		return size == null
				? "null"
				: size.getWidth() + "x" + size.getHeight();
	}

	/**
	 * Joins sizes as "320x50, 300x250"; a null array gives "null".
	 */
	public static String describe(AdSize[] sizes) {
		String ret;
		
		if (sizes == null) {
			ret = "null";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<sizes.length; i++) {
				if (i>0) {
					sb.append(", ");
				}
				AdSize sz = sizes[i];
				sb.append(sz.getWidth()).append('x').append(sz.getHeight());
			}
			ret = sb.toString();
		}
		return ret;
	}

	public static void destroyBanners(List<Banner> banners) {
		if (banners != null) {
    		for (Banner b : banners) {
    			b.destroy();
    		}
		}
	}

	/**
	 * A null old list gives null, and a null new list returns the old list itself; otherwise the
	 * result is a fresh list of old banners that have no equal in the new one.
	 */
	public static List<Banner> findUnused(List<Banner> newBanners, List<Banner> oldBanners) {
		List<Banner> ret;
		if (oldBanners == null) {
			ret = null;
		} else if (newBanners == null) {
			ret = oldBanners;
		} else {
			ret = new ArrayList<Banner>();
			for (Banner b : oldBanners) {
				int i = newBanners.indexOf(b);
				if (i < 0) {
					ret.add(b);
				}
			}
		}
		
		return ret;
	}

	/**
	 * Each null part becomes "*", so ("tablet", null, "p", null) gives "ad/banner/tablet.*.p.*".
	 */
	public static String getAdConfigKey(String device, String section, String product, String userType) {
		return "ad/banner/" + (device == null ? "*" : device) + 
				"." + (section == null ? "*" : section) + 
				"." + (product == null ? "*" : product) + 
				"." + (userType == null ? "*" : userType);
	}

	/**
	 * Ensure my specs has AdSize that fits my container.
	 * @param context
	 * @param myAdSizes
	 * @param autoresizing
	 * @param width
	 * @param height
	 */
	public static AdSize[] getValidAdSizes(Context context, List<AdSize> myAdSizes, boolean autoresizing, int width, int height) {
		AdSize[] ret;
		if (myAdSizes == null || context == null) {
			ret = null;
		} else {
			// A height of 0 or less leaves both orientations allowed, as does a square slot.
			boolean slotPortrait = true;
			boolean slotLandscape = true;
			if (height > 0) {
				if (height > width) {
					slotLandscape = false;
				} else if (width > height) {
					slotPortrait = false;
				}
			}
			
			final boolean containerPortrait = slotPortrait;
			ArrayList<AdSize> fittingSizes = new ArrayList<AdSize>();
			for (AdSize sz : myAdSizes) {
				// A square size counts as both portrait and landscape, so it always fits.
				boolean szPortrait = sz.getHeight() >= sz.getWidth();
				boolean szLandscape = sz.getWidth() >= sz.getHeight();
				boolean valid = autoresizing
						|| (szPortrait && slotPortrait)
						|| (szLandscape && slotLandscape);
				if (valid) {
					fittingSizes.add(sz);
				}
			}
			
			// sort by size
			Collections.sort(fittingSizes, new Comparator<AdSize>() {
	
				@Override
				public int compare(AdSize lhs, AdSize rhs) {
					int ret;
					boolean lhsPortrait = lhs.getHeight() >= lhs.getWidth();
					boolean rhsPortrait = rhs.getHeight() >= rhs.getWidth();
					// Sizes whose orientation matches the container sort first, and within a group
					// wider sizes come first; for a 320x50 slot, 320x50 precedes 300x250.
					if (containerPortrait == lhsPortrait && containerPortrait != rhsPortrait) {
						ret = -1;
					} else if (containerPortrait == rhsPortrait && containerPortrait != lhsPortrait) {
						ret = 1;
					} else {
						if (lhs.getWidth() > rhs.getWidth()) {
							ret = -1;
						} else if (lhs.getWidth() < rhs.getWidth()) {
							ret = 1;
						} else {
							ret = 0;
						}
					}
					return ret;
				}
				
			});

	 		ret = fittingSizes.toArray(new AdSize[0]);
		}
		
		return ret;
	}

	/**
	 * Get delicate defaults for ad banner from OnlineConfig and reconcile them with
	 * the passed-in banner.
	 * Specifically, look for properties under ad/product/<product-name> and fill in.
	 * @param banner
	 * @param product
	 */
	private static void massageCommonConfigProperties(Map<String, Object> banner, String product) {
        OnlineConfig cfg = OnlineConfig.getDefault();
        if (cfg == null || product == null || product.isEmpty()) {
        	return;
        }
        
		String key = "ad/product/" + product;
		// The props found under this key are merged into the banner map.
		Map<String, Object> props = cfg.getValues().getMap(key, null);
		MapUtil.mergeMaps(banner, props, false);
	}

	/**
	 * Parse a ad size string like "250x250" into an AdSize.
	 * @param sizeStr
	 */
	public static AdSize parseAdSize(String sizeStr) {
		AdSize sz = null;
		if (sizeStr != null && sizeStr.length() != 0) {
			// Assume the value is something like "250x250"
			if (ptnSize == null) {
				// Double-checked so that only one thread compiles the pattern.
				synchronized (BannerUtils.class) {
					if (ptnSize == null) {
						// Spaces are allowed around the numbers and the "x", so " 250 x 250 "
						// matches, while "250x250px" does not.
						ptnSize = Pattern.compile("\\s*(\\d+)\\s*x\\s*(\\d+)\\s*");
					}
				}
			}

			Matcher m = ptnSize.matcher(sizeStr);
			if (m.matches()) {
				String strWidth = m.group(1);
				String strHeight = m.group(2);
				int width = TypeUtil.toInt(strWidth, 0);
				int height = TypeUtil.toInt(strHeight, 0);

				// A zero dimension yields null instead of a size.
				if (width > 0 && height > 0) {
					sz = new AdSize(width, height);
				}
			}
		}
		return sz;
	}

	public static List<AdSize> parseAdSizes(String adSizesString) {
		// Whitespace around commas is dropped; "300x250, bad,320x50" yields 300x250 and 320x50,
		// and null input yields an empty list, never null.
		String[] tokens = adSizesString == null ? null : adSizesString.split("\\s*,\\s*");
		
		List<AdSize> ret = new ArrayList<AdSize>();
		if (tokens != null) {
			for (String sizeStr : tokens) {
				AdSize sz = parseAdSize(sizeStr);
				if (sz != null) {
					ret.add(sz);
				}
			}
		}
		return ret;
	}

	/**
	 * Works in place: each new banner that equals an old one is swapped for the old instance, so
	 * the object already in use is kept.
	 */
	public static void recycleBanners(List<Banner> newBanners, List<Banner> oldBanners) {
    	if (newBanners != null) {
			if (oldBanners != null) {
				for (int i=0; i<newBanners.size(); i++) {
	    			Banner b = newBanners.get(i);
	    			int j = oldBanners.indexOf(b);
	    			if (j >= 0) {
	    				// Re-use
	    				Banner b1 = oldBanners.get(j);
	    				newBanners.set(i, b1);
	    			}
	    		}
			}
		}
	}

}
