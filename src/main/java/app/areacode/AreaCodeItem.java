package app.areacode;

/** One area code of a city, shown as "City, ST" with the code; ordered by city, then code. */
public class AreaCodeItem implements Comparable<AreaCodeItem> {
    public final String countryCode;
    public final String stateFullName;
    public final int areaCode;
    public final String city;
    public final String stateAbbr;
    public int count;

    public AreaCodeItem(String countryCode, String stateFullName, int areaCode, String city, String stateAbbr) {
        this.countryCode = countryCode;
        this.stateFullName = stateFullName;
        this.areaCode = areaCode;
        this.city = city;
        this.stateAbbr = stateAbbr;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getCode() {
        return String.valueOf(areaCode);
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return stateAbbr;
    }

    public String getStateAbbr() {
        return stateAbbr;
    }

    public String getStateCode() {
        return stateAbbr;
    }

    public String getStateFullName() {
        return stateFullName;
    }

    public String getName() {
        return city + ", " + stateAbbr;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int compareTo(AreaCodeItem other) {
        int byCity = city.compareToIgnoreCase(other.city);
        return byCity != 0 ? byCity : Integer.compare(areaCode, other.areaCode);
    }

    @Override
    public String toString() {
        return getName() + ", " + getCode();
    }
}
