/*
 * Holds a title and a start/end date pair as a serializable value object, filled either through
 * setters or by createDefaultSettings from MoraUtil's default title and range. equals and hashCode
 * use the same three fields, so equal settings also match as keys in hash-based collections.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

/**
 * Mora設定値モデル
 */
public class MoraSettings implements Serializable {

	private static final long serialVersionUID = 1114189623674392023L;
    private String mTitle;
    private Date mStartDate;
    private Date mEndDate;

    /**
     * 設定値を生成する
     */
    static public MoraSettings createDefaultSettings(Context ctx) {
    	MoraSettings settings = new MoraSettings();
    	settings.setTitle(MoraUtil.getDefaultHistoryTitle(ctx));
    	settings.setStartDate(MoraUtil.getDefaultStartDate());
    	settings.setEndDate(MoraUtil.getDefaultEndDate());
    	return settings;
    }
    
    @Override
    public boolean equals(Object o) {
    	if (this == o)
    		return true;
        if (o == null || getClass() != o.getClass())
        	return false;
        MoraSettings that = (MoraSettings) o;
        if ((mTitle != null) ? !mTitle.equals(that.mTitle) : that.mTitle != null)
        	return false;
        if ((mStartDate != null) ? !mStartDate.equals(that.mStartDate) : that.mStartDate != null)
        	return false;
        return (mEndDate != null) ? mEndDate.equals(that.mEndDate) : that.mEndDate == null;
    }

    
    public Date getEndDate() {
        return mEndDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Folds the same three fields as equals with the 31 multiplier, using 0 for a null field, so
     * equal objects hash alike; with all three null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = (mTitle != null) ? mTitle.hashCode() : 0;
        result = 31 * result + ((mStartDate != null) ? mStartDate.hashCode() : 0);
        result = 31 * result + ((mEndDate != null) ? mEndDate.hashCode() : 0);
        return result;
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
