/*
 * Declares realmGet$/realmSet$ accessor pairs for a festival info record, one pair per stored
 * field, including parent and festival ids, a sort order, a screen type, a location with
 * coordinates and two String payloads.
 */
package io.realm;

public interface com_selvalia_timesquare_models_realm_festival_FestivalInfoRealmProxyInterface {

    public long realmGet$id();
    public void realmSet$id(long value);
    /**
     * The parent and the owning festival are referenced by primitive long id, not by object link,
     * so neither can be null.
     */
    public long realmGet$parentId();
    public void realmSet$parentId(long value);
    public long realmGet$festivalId();
    public void realmSet$festivalId(long value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$screenType();
    public void realmSet$screenType(String value);
    public long realmGet$sortOrder();
    public void realmSet$sortOrder(long value);
    public String realmGet$videoUrl();
    public void realmSet$videoUrl(String value);
    public String realmGet$locationTitle();
    public void realmSet$locationTitle(String value);
    /**
     * Latitude and longitude are primitive doubles, so a record without a location still holds
     * numeric values here.
     */
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
    public String realmGet$sponsorsJson();
    public void realmSet$sponsorsJson(String value);
    public String realmGet$recommendationsJson();
    public void realmSet$recommendationsJson(String value);
}
