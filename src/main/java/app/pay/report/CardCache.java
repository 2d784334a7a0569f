/*
 * Process-wide static lists shared by the pay pages. Callers must synchronize on whichever public
 * list they touch. The header map is private and reached only through getHeaders and putHeaders,
 * which lock it and copy in both directions, so no caller ever holds the stored list itself.
 */
package app.pay.report;

import com.renvero.yapsdk.yap.model.Card;
import com.renvero.yapsdk.yap.model.NBModel;
import com.renvero.yapsdk.yap.model.Walts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the pay pages keep between openings; each list is also its own lock.
 */
public final class CardCache {
    public static final List<Card> cachedCards = new ArrayList<>();
    public static final List<Card> savedCards = new ArrayList<>();
    public static final List<Object> cardDetails = new ArrayList<>();
    public static final List<Object> cardBrands = new ArrayList<>();
    public static final List<Object> cardOptions = new ArrayList<>();
    public static final Map<String, List<NBModel>> nbLists = new HashMap<>();
    public static final List<Walts> cachedWalts = new ArrayList<>();
    private static final Map<String, List<NBModel>> headers = new HashMap<>();

    private CardCache() {
    }

    /** A copy of the header banks kept under key, or null. */
    public static List<NBModel> getHeaders(String key) {
        synchronized (headers) {
            List<NBModel> list = key == null ? null : headers.get(key);
            // The copy means a caller that edits the returned list does not change the cache; a
            // null key returns null without reading the map.
            return list == null ? null : new ArrayList<>(list);
        }
    }

    public static void putHeaders(String key, List<NBModel> list) {
        synchronized (headers) {
            // The list is copied on write as well, and a null list throws NullPointerException
            // from the ArrayList constructor. A null key is stored, but getHeaders never reads it
            // back.
            headers.put(key, new ArrayList<>(list));
        }
    }
}
