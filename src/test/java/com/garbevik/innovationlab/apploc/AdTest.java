/*
 * Checks Ad.fromJson on variants of DetailTest.AD that differ only in the title. Counts of salle,
 * rooms and facade are parsed from the title text, rooms fall back to the rooms field, and a
 * missing key makes parsing fail.
 */
package com.garbevik.innovationlab.apploc;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class AdTest extends AppTestBase {

    /**
     * Copies the base ad and replaces only its title, so every other field keeps the values of
     * DetailTest.AD, such as rooms 5 and surface 90.
     */
    static Ad withTitle(String title) throws JSONException {
        return Ad.fromJson(new JSONObject(DetailTest.AD).put("title", title));
    }

    @Test
    public void countsComeFromTheTitleFirst() throws JSONException {
        Ad ad = withTitle("2 Salle(s) de bain, 3 piece(s), 1 Façade(s)");
        assertEquals(2, ad.salle);
        assertEquals(3, ad.rooms);
        assertEquals(1, ad.facade);
        assertEquals(90, ad.superficie);
        assertEquals("http://listings-api.example/img/7-2.png", ad.images.get(1));

        ad = withTitle("4 piece(s), 2 Façade(s)");
        assertEquals(0, ad.salle);
        assertEquals(4, ad.rooms);
        assertEquals(2, ad.facade);
    }

    @Test
    public void aTitleMayEndRightAfterACount() throws JSONException {
        Ad ad = withTitle("2 Salle(s) de bain");
        assertEquals(2, ad.salle);
        // With no room count in the title, rooms come from the rooms field, 5. A count at the very
        // end of the title is still read, as the next line shows.
        assertEquals(5, ad.rooms);
        assertEquals(3, withTitle("2 Salle(s) de bain, 3 piece(s)").rooms);
    }

    @Test
    public void roomsFallBackToTheRoomsField() throws JSONException {
        Ad ad = withTitle("Villa avec jardin");
        assertEquals(5, ad.rooms);
        assertEquals(0, ad.salle);
        assertEquals(0, ad.facade);
    }

    @Test
    public void aMissingKeyAbortsTheAd() throws JSONException {
        JSONObject json = new JSONObject(DetailTest.AD);
        // Without distance, fromJson must throw JSONException rather than return a partly filled
        // Ad.
        json.remove("distance");
        try {
            Ad.fromJson(json);
            fail();
        } catch (JSONException expected) {
        }
    }
}
