/*
 * Part of the stand-in server (see StandInServer): geocoding from the seed cities and streets, in
 * the shape of the geocoder answer the app reads (GeoObjectCollection / featureMember / GeoObject),
 * and the city-by-IP text the app scans for city:'…' and region:'…'.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Model.City;
import standin.Model.Street;

import static standin.Actions.o;

final class Geo {
    private Geo() {
    }

    /** "lon lat" reverse-geocodes a point; any other text is searched among the seed streets and cities. */
    static Map<String, Object> geocode(Store s, String text) {
        List<Object> found = new ArrayList<>();
        String[] p = text.trim().split("\\s+");
        double[] point = null;
        if (p.length == 2) {
            try {
                point = new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[0])};
            } catch (NumberFormatException e) {
                point = null;
            }
        }
        if (point != null) {
            found.add(reverse(s, point));
        } else {
            Map<String, Object> hit = search(s, text);
            if (hit != null) found.add(hit);
        }
        Map<String, Object> meta = o("GeocoderResponseMetaData", o("request", text, "suggest", "", "found", found.size(), "results", 10));
        return o("GeoObjectCollection", o("metaDataProperty", meta, "featureMember", found));
    }

    private static Map<String, Object> reverse(Store s, double[] at) {
        City city = s.cityAt(at);
        if (city == null) {
            // Outside every served city: no locality the app could match, so it asks city.detect.
            Map<String, Object> country = o("AddressLine", "Россия", "CountryNameCode", "RU", "CountryName", "Россия",
                    "AdministrativeArea", o("AdministrativeAreaName", "Вне городов доставки"));
            return geoObject("Вне городов доставки", "Россия", "province", country, at);
        }
        Street best = nearest(city, at);
        if (best == null) return locality(city, at);
        // A premise that a search placed here, else a house number that follows the point along the street.
        String placed = s.premises.get(best.name + " " + pos(at[0], at[1]));
        if (placed != null) return address(city, best.name, placed, at);
        int house = 1 + (int) Math.min(199, Store.km(at[0], at[1], best.lat, best.lng) * 40);
        return address(city, best.name, String.valueOf(house), at);
    }

    private static Street nearest(City city, double[] at) {
        Street best = null;
        double bestKm = Double.MAX_VALUE;
        for (Street st : city.streets) {
            double d = Store.km(at[0], at[1], st.lat, st.lng);
            if (d < bestKm) {
                best = st;
                bestKm = d;
            }
        }
        return best;
    }

    /**
     * Where a house of the street lies, so that reverse geocoding that point gives the same street
     * and house: house n is (n - 0.5) / 40 km from the street's point, in the first compass
     * direction that stays nearest to this street; house 1 (or no house) is the street's point.
     */
    private static double[] housePoint(City city, Street street, String house) {
        Matcher number = Pattern.compile("^\\d+").matcher(house);
        int n = number.find() ? Integer.parseInt(number.group()) : 1;
        if (n > 1 && n <= 200) {
            double km = (n - 0.5) / 40;
            for (int bearing = 0; bearing < 360; bearing += 45) {
                double[] at = {street.lat + km / 111.195 * Math.cos(Math.toRadians(bearing)),
                        street.lng + km / (111.195 * Math.cos(Math.toRadians(street.lat))) * Math.sin(Math.toRadians(bearing))};
                if (nearest(city, at) == street) return at;
            }
        }
        return new double[]{street.lat, street.lng};
    }

    private static Map<String, Object> search(Store s, String text) {
        String q = text.toLowerCase(Locale.ROOT);
        City inText = null;
        for (City c : s.cities.values()) if (q.contains(c.name.toLowerCase(Locale.ROOT))) inText = c;
        // The app names each part (", дом 14, корпус 2, строение 1"); the premise is their compact form, "14к2с1".
        Map<String, String> parts = new HashMap<>();
        Matcher part = Pattern.compile("(?:^|[\\s,])(дом|корпус|строение)\\s+([^,\\s]+)").matcher(q);
        while (part.find()) parts.put(part.group(1), part.group(2));
        String house = parts.getOrDefault("дом", "");
        if (!house.isEmpty() && parts.containsKey("корпус")) house += "к" + parts.get("корпус");
        if (!house.isEmpty() && parts.containsKey("строение")) house += "с" + parts.get("строение");
        City bestCity = null;
        Street bestStreet = null;
        int bestScore = 0;
        for (City c : s.cities.values()) {
            if (inText != null && c != inText) continue;
            for (Street st : c.streets) {
                int score = 0;
                String name = st.name.toLowerCase(Locale.ROOT);
                for (String w : q.split("[\\s,.]+")) {
                    if (w.length() >= 3 && name.contains(w) && !(inText != null && inText.name.toLowerCase(Locale.ROOT).contains(w))) score++;
                }
                if (score > bestScore) {
                    bestScore = score;
                    bestCity = c;
                    bestStreet = st;
                }
            }
        }
        if (bestStreet != null) {
            double[] at = housePoint(bestCity, bestStreet, house);
            s.premises.put(bestStreet.name + " " + pos(at[0], at[1]), house);
            return address(bestCity, bestStreet.name, house, at);
        }
        if (inText != null) return locality(inText, new double[]{inText.lat, inText.lng});
        return null;
    }

    /** A house of the street; with an empty house, the street itself (no premise). */
    private static Map<String, Object> address(City city, String street, String house, double[] at) {
        String name = house.isEmpty() ? street : street + ", " + house;
        String line = "Россия, " + city.region + ", " + city.name + ", " + name;
        Map<String, Object> thoroughfare = house.isEmpty() ? o("ThoroughfareName", street)
                : o("ThoroughfareName", street, "Premise", o("PremiseNumber", house));
        Map<String, Object> locality = o("LocalityName", city.name, "Thoroughfare", thoroughfare);
        Map<String, Object> country = o("AddressLine", line, "CountryNameCode", "RU", "CountryName", "Россия",
                "AdministrativeArea", o("AdministrativeAreaName", city.region, "Locality", locality));
        return geoObject(name, city.name + ", Россия", house.isEmpty() ? "street" : "house", country, at);
    }

    private static Map<String, Object> locality(City city, double[] at) {
        Map<String, Object> country = o("AddressLine", "Россия, " + city.region + ", " + city.name, "CountryNameCode", "RU",
                "CountryName", "Россия", "AdministrativeArea", o("AdministrativeAreaName", city.region,
                        "Locality", o("LocalityName", city.name)));
        return geoObject(city.name, city.region + ", Россия", "locality", country, at);
    }

    private static Map<String, Object> geoObject(String name, String description, String kind, Map<String, Object> country, double[] at) {
        Map<String, Object> meta = o("GeocoderMetaData", o("kind", kind, "text", country.get("AddressLine"),
                "AddressDetails", o("Country", country)));
        Map<String, Object> envelope = o("lowerCorner", pos(at[0] - 0.002, at[1] - 0.002), "upperCorner", pos(at[0] + 0.002, at[1] + 0.002));
        return o("GeoObject", o("name", name, "description", description, "metaDataProperty", meta,
                "boundedBy", o("Envelope", envelope), "Point", o("pos", pos(at[0], at[1]))));
    }

    private static String pos(double lat, double lng) {
        return String.format(Locale.US, "%.6f %.6f", lng, lat);
    }

    /** The city-by-IP answer: a script-like text naming the first seed city (the caller is local). */
    static String ipText(Store s) {
        City c = s.cities.values().iterator().next();
        return String.format(Locale.US, "location = {latitude:%.6f,longitude:%.6f,zoom:10,city:'%s',region:'%s',country:'Россия'};%n",
                c.lat, c.lng, c.name, c.region);
    }
}
