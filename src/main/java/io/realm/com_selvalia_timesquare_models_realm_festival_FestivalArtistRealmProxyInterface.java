/*
 * Declares realmGet$/realmSet$ accessor pairs for a festival artist record, one pair per stored
 * field, covering display text, media URLs, a voting flag, the owning festival id and three id
 * lists.
 */
package io.realm;

public interface com_selvalia_timesquare_models_realm_festival_FestivalArtistRealmProxyInterface {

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
    public String realmGet$iconUrl();
    public void realmSet$iconUrl(String value);
    public String realmGet$shareText();
    public void realmSet$shareText(String value);
    public String realmGet$linksJson();
    public void realmSet$linksJson(String value);
    /**
     * The voting flag is a primitive boolean, so it has no null state.
     */
    public boolean realmGet$canBeVotedOn();
    public void realmSet$canBeVotedOn(boolean value);
    public long realmGet$festivalId();
    public void realmSet$festivalId(long value);
    /**
     * Categories, members and partners are each stored as a RealmList of long ids rather than as
     * links to other Realm objects.
     */
    public RealmList<Long> realmGet$categoriesIds();
    public void realmSet$categoriesIds(RealmList<Long> value);
    public RealmList<Long> realmGet$membersIds();
    public void realmSet$membersIds(RealmList<Long> value);
    public RealmList<Long> realmGet$partnersIds();
    public void realmSet$partnersIds(RealmList<Long> value);
}
