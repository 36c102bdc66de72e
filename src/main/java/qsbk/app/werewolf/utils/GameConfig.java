/*
 * Supplies the home-screen game areas and the catalogue of game rule versions. Each list is read
 * lazily and held behind a soft reference, so the garbage collector may drop it and the next call
 * reloads it. Area items come from a cached JSON string and fall back to two built-in areas;
 * versions come from a JSON file in assets. find locates an area by code, findByArea maps that
 * area to its version code, and findByVersion returns a copy of the matching version with text
 * overridden by the first area item naming it.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.FileUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.model.GameVersion;
import qsbk.app.werewolf.model.HomeGameItem;

/**
 * 游戏区配置
 */
public class GameConfig {

    private static GameConfig mInstance;

    private SoftReference<List<HomeGameItem>> mCacheItems;
    private SoftReference<List<GameVersion>> mCacheVersions;

    private GameConfig() {

    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public synchronized static GameConfig getInstance() {
        if (mInstance == null) {
            mInstance = new GameConfig();
        }
        return mInstance;
    }

    public List<HomeGameItem> getGameItems() {
        // A cleared soft reference returns null here, which sends the code back to the cache
        // string to rebuild the list.
        List<HomeGameItem> items = mCacheItems == null ? null : mCacheItems.get();
        if (items == null) {
            String json = AppController.getInstance().getACache().getAsString("game_area_config");
            if (!TextUtils.isEmpty(json)) {
                items = qsbk.app.core.utils.AppUtils.fromJson(json, new TypeToken<List<HomeGameItem>>() {
                });
                if (items != null) {
                    mCacheItems = new SoftReference<>(items);
                }
            }
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // An absent, unparsable or empty config ends up as the two default areas, so this method
        // never returns an empty list.
        if (items.size() == 0) {
            items.addAll(getDefaultGameItems());
        }
        return items;
    }

    /**
     * Builds a fresh list on every call: area N uses version a and area S uses version c, with
     * display names looked up from their codes.
     */
    public List<HomeGameItem> getDefaultGameItems() {
        List<HomeGameItem> list = new ArrayList<>();
        HomeGameItem item0 = new HomeGameItem();
        item0.pos = 0;
        item0.open = 1;
        item0.picUrl = "";
        item0.code = "N";
        item0.name = GameUtils.getAreaName(item0.code);
        item0.desc = "娱乐第一  比赛第二";
        item0.version = "a";
        list.add(item0);
        HomeGameItem item1 = new HomeGameItem();
        item1.pos = 1;
        item1.open = 1;
        item1.picUrl = "";
        item1.code = "S";
        item1.name = GameUtils.getAreaName(item1.code);
        item1.desc = "警长来袭  疯狂烧脑";
        item1.version = "c";
        list.add(item1);
        return list;
    }

    public List<GameVersion> getSupportedVersions() {
        List<GameVersion> versions = mCacheVersions == null ? null : mCacheVersions.get();
        if (versions == null) {
            String content = FileUtils.getStringFromAssetsFile("game_version.json");
            if (TextUtils.isEmpty(content)) {
                // retry once after freeing memory
                Runtime.getRuntime().gc();
                content = FileUtils.getStringFromAssetsFile("game_version.json");
            }
            versions = qsbk.app.core.utils.AppUtils.fromJson(content, new TypeToken<List<GameVersion>>() {
            });
            // Only a non-empty parse is cached, so a failed or empty read is tried again on the
            // next call.
            if (versions != null && versions.size() > 0) {
                mCacheVersions = new SoftReference<>(versions);
            }
        }
        return versions == null ? new ArrayList<GameVersion>() : versions;
    }

    /**
     * code must be non-null because equalsIgnoreCase is called on it. Each top-level item is
     * compared before its subItems, and the first match wins.
     */
    public HomeGameItem find(String code) {
        HomeGameItem target = null;
        for (HomeGameItem item : getGameItems()) {
            if (code.equalsIgnoreCase(item.code)) {
                target = item;
                break;
            }
            if (item.subItems != null && item.subItems.size() > 0) {
                for (HomeGameItem sub : item.subItems) {
                    if (code.equalsIgnoreCase(sub.code)) {
                        target = sub;
                        break;
                    }
                }
                if (target != null) {
                    break;
                }
            }
        }
        if (target != null) {
            // A missing version is filled in by area kind, for example a happy area gets "a". It
            // is written into the item itself, so it persists while the cached list lives.
            if (TextUtils.isEmpty(target.version)) {
                if (GameUtils.isHappyArea(code)) {
                    target.version = "a";
                } else if (GameUtils.isStandardArea(code)) {
                    target.version = "c";
                } else if (GameUtils.isRankingArea(code)) {
                    target.version = "d";
                }
            }
        }
        return target;
    }

    public GameVersion findByArea(String area) {
        GameVersion version = null;
        if (!TextUtils.isEmpty(area)) {
            HomeGameItem item = find(area);
            // An unknown area passes a null version code, and findByVersion then returns null.
            version = findByVersion(item == null ? null : item.version);
        }
        return version;
    }

    public GameVersion findByVersion(String code) {
        GameVersion version = null;
        if (!TextUtils.isEmpty(code)) {
            for (GameVersion v : getSupportedVersions()) {
                if (code.equalsIgnoreCase(v.id)) {
                    version = v;
                    break;
                }
            }
        }
        if (version != null) {
            // Works on a copy so that the overrides in updateFromConfig never change the cached
            // version list.
            GameVersion copy = new GameVersion();
            copy.id = version.id;
            copy.title = version.title;
            copy.desc = version.desc;
            copy.content = version.content;
            copy.count = version.count;
            copy.url = version.url;

            return updateFromConfig(copy);
        }
        return null;
    }

    private GameVersion updateFromConfig(GameVersion version) {
        for (HomeGameItem item : getGameItems()) {
            if (TextUtils.equals(item.version, version.id)) {
                version.title = TextUtils.isEmpty(item.title) ? version.title : item.title;
                version.url = TextUtils.isEmpty(item.help) ? version.url : item.help;
                if (!TextUtils.isEmpty(item.content)) {
                    // Splits at the first newline only. For example, "A\nB\nC" gives content "A"
                    // and desc "B\nC". Text without a newline leaves both fields unchanged.
                    String[] array = item.content.split("\n", 2);
                    if (array.length == 2) {
                        version.content = array[0].trim();
                        version.desc = array[1].trim();
                    }
                }
                // Stops at the first area item whose version matches, so later items with the same
                // version never override it.
                break;
            }
        }
        return version;
    }
}
