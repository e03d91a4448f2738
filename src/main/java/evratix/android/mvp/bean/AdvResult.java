/*
 * Holds a list of Adv records behind getList/setList; the list starts null.
 */
package evratix.android.mvp.bean;

import java.util.List;

/**
 * @info：返回广告
 */

public class AdvResult {
    private List<Adv> advList;

    public List<Adv> getList() {
        return advList;
    }

    public void setList(List<Adv> advList) {
        this.advList = advList;
    }
}
