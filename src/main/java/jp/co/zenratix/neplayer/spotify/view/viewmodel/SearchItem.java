package jp.co.zenratix.neplayer.spotify.view.viewmodel;

import jp.co.zenratix.neplayer.type.SearchType;

/**
 * Search item
 */
public class SearchItem {
    String searchKey = null;
    /**
     * Holds a SearchType code. No setter or constructor checks the value.
     */
    int searchType = SearchType.ALBUM;
    String title = null;

    /**
     * Constructor
     * @param type
     * @param key
     * @param title
     */
    public SearchItem(int type, String key, String title)
    {
        this.searchType = type;
        this.searchKey = key;
        this.title = title;
    }


    /**
     * Get the key to search
     * @return
     */
    public String getSearchKey(){
        return this.searchKey;
    }

    /**
     * Gets the type of search.
     * @return
     */
    public int getSearchType() {
        return this.searchType;
    }

    /**
     * Get title
     * @return
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Set Key
     * @param searchKey
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Set type
     * @param searchType
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Set Title
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
