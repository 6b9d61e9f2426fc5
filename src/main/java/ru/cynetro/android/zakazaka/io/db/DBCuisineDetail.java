/*
 * Realm-stored cuisine entry keyed by id and copied from a ZakaCuisineDetail, with a name, a sort
 * value, an image, and main and popular flags.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCuisineDetail;

public class DBCuisineDetail extends RealmObject {

    @PrimaryKey
    private long id;
    private String name;
    private boolean isMain;
    /**
     * Plain int copied from the source; nothing in this class orders entries by it.
     */
    private int sort;
    private String image;
    private boolean isPopular;

    public DBCuisineDetail()
    {
    }

    /**
     * The stored name comes from the source's getTitle(), so code calling getName() here sees what
     * the source model calls the title.
     */
    public DBCuisineDetail(ZakaCuisineDetail cuisineDetail)
    {
        id = cuisineDetail.getId();
        name = cuisineDetail.getTitle();
        isMain = cuisineDetail.isMain();
        sort = cuisineDetail.getSort();
        image = cuisineDetail.getImage();
        isPopular = cuisineDetail.isPopular();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Its setter is setIsMain further down, not setMain; likewise, setIsPopular pairs with
     * isPopular().
     */
    public boolean isMain() { return isMain; }

    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public boolean isPopular() { return isPopular; }

    public void setIsMain(boolean isMain) { this.isMain = isMain; }
    public void setIsPopular(boolean isPopular) { this.isPopular = isPopular; }

}
