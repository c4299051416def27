/*
 * Turns one JSON listing object into an Ad by copying its fields, then reads bathroom, room and
 * facade counts from the start of the title, and finally collects the image paths. The title is
 * consumed left to right: after each count is found, its text is cut off so that the next count's
 * digit sits at the start of the buffer. The room count from the title wins. The JSON "rooms"
 * string is used only when the title gives zero.
 */
package com.garbevik.innovationlab.apploc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad {
    public int id;
    public String title;
    public String district;
    public double price;
    public int rooms;
    public String transaction_type;
    public String estate;
    public double x;
    public double y;
    public String address;
    public String description;
    public String email;
    public String postername;
    public String telephone;
    public int  superficie;
    public int facade;
    public int salle;
    /**
     * The list adapter shows this value as metres, switching to kilometres from 1000 upward.
     */
    public double  distance;

    public List<String> images;

    public static  Ad fromJson(JSONObject jsonObject) throws JSONException {

        Ad ad = new Ad();
        ad.id = jsonObject.getInt("id");
        ad.title = jsonObject.getString("title");
        ad.district = jsonObject.getString("district");
        ad.price = jsonObject.getDouble("price");
        ad.rooms = jsonObject.getInt("rooms");
        ad.transaction_type = jsonObject.getString("transaction_type");
        ad.estate = jsonObject.getString("estate");
        ad.x = jsonObject.getDouble("x");
        ad.y = jsonObject.getDouble("y");
        ad.email = jsonObject.getString("email");
        ad.telephone = jsonObject.getString("telephone");
        ad.postername = jsonObject.getString("postername");
        ad.distance = jsonObject.getDouble("distance");
        ad.superficie = jsonObject.getInt("surface");
        ad.description = jsonObject.getString("description");
        ad.address = jsonObject.getString("address");
        ad.salle = 0;
        // Resets the value read from "rooms" above, so that value comes back only through the
        // fallback further down.
        ad.rooms = 0;
        ad.facade = 0;
        // The title starts with counts such as "2 Salle(s) de bain", "3 piece(s)", "1 Façade(s)"
        String buffer = ad.title;
        if (buffer.contains("Salle(s) de bain")){
            // Only the first character is read, so a count of 10 or more yields its first digit,
            // and a non-digit character yields -1.
            ad.salle = Character.getNumericValue(buffer.charAt(0));
            // Drops 20 characters: the 18 of "2 Salle(s) de bain" plus a two-character separator,
            // or all that is left. Likewise, 12 below covers "3 piece(s)" plus two.
            buffer = buffer.substring(Math.min(20, buffer.length()),buffer.length());
        }
        if (buffer.contains("piece(s)")){
            ad.rooms = Character.getNumericValue(buffer.charAt(0));
            buffer = buffer.substring(Math.min(12, buffer.length()),buffer.length());
        }
        if (buffer.contains("Façade(s)")){
            ad.facade = Character.getNumericValue(buffer.charAt(0));
        }
        // Reached when the title has no "piece(s)" or its leading digit is 0. The JSON field must
        // then hold an integer string, or parseInt throws.
        if (ad.rooms==0){
            ad.rooms = Integer.parseInt(jsonObject.getString("rooms"));
        }
        JSONArray imagesJson = jsonObject.getJSONArray("images");
        ad.images = new ArrayList<String>();
        for (int i = 0; i<imagesJson.length(); i++){
            // Each array element is an object, and only its "path" string is kept, in array order.
            ad.images.add(imagesJson.getJSONObject(i).getString("path"));
        }

        return ad;
    }



}
