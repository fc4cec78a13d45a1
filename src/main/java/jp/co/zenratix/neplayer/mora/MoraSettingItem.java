package jp.co.zenratix.neplayer.mora;

import java.util.Date;

/**
 * One row of the purchase history settings list: a period with its title, or the sign-out row,
 * which is the one without dates.
 */
public class MoraSettingItem {
    private String mTitle;
    private Date mStartDate;
    private Date mEndDate;

    public Date getEndDate() {
        return mEndDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSignout() {
        return mStartDate == null && mEndDate == null;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
