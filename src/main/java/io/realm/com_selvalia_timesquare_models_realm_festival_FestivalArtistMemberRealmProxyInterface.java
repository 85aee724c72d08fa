/*
 * Declares the field accessors for a festival artist member record as realmGet$/realmSet$ pairs,
 * one pair per stored field, so each field is read or written only through these calls.
 */
package io.realm;

public interface com_selvalia_timesquare_models_realm_festival_FestivalArtistMemberRealmProxyInterface {

    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$sortTitle();
    public void realmSet$sortTitle(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$videoUrl();
    public void realmSet$videoUrl(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public long realmGet$festivalId();
    public void realmSet$festivalId(long value);
    /**
     * Related artists are kept as a list of long ids rather than as links to other Realm objects.
     */
    public RealmList<Long> realmGet$artistsIds();
    public void realmSet$artistsIds(RealmList<Long> value);
}
