/*
 * Maps file action keys to localized confirmation and selection labels. Each lookup compares the
 * key with equals, returns null for a null or unknown key, and reads its text from the passed
 * Resources.
 */
package jp.co.zenratix.neplayer.type;

import android.content.res.Resources;

import jp.co.zenratix.neplayer_ver2.R;

public class FileActionType {
    public static final String MOVE = "MOVE";
    public static final String COPY = "COPY";
    public static final String DELETE = "DELETE";
    public static final String FAVORITE = "FAVORITE";

    /**
     * Confirmation label for an action; FAVORITE reuses the delete confirmation string.
     */
    public static String getActionName(Resources r, String action){
        if(action == null){
            return null;
        }else if(action.equals(MOVE)){
            return r.getString(R.string.label_confirm_move);
        }else if(action.equals(COPY)){
            return r.getString(R.string.label_confirm_copy);
        }else if(action.equals(DELETE)){
            return r.getString(R.string.label_confirm_delete);
		}else if(action.equals(FAVORITE)){
			return r.getString(R.string.label_confirm_delete);
        }else{
            return null;
        }
    }
    /**
     * Item-selection prompt; FAVORITE shares the delete item prompt.
     */
    public static String getMoveItemLabelName(Resources r, String action){
        if(action == null){
            return null;
        }else if(action.equals(MOVE)){
            return r.getString(R.string.label_select_move_item);
        }else if(action.equals(COPY)){
            return r.getString(R.string.label_select_copy_item);
        }else if(action.equals(DELETE)){
            return r.getString(R.string.label_select_delete_item);
		}else if(action.equals(FAVORITE)){
			return r.getString(R.string.label_select_delete_item);
        }else{
            return null;
        }
    }
    /**
     * Destination prompt. Only MOVE, COPY and FAVORITE have one, so DELETE returns null like an
     * unknown key, and FAVORITE shares the copy prompt.
     */
    public static String getMoveStorageLabelName(Resources r, String action){
        if(action == null){
            return null;
        }else if(action.equals(MOVE)){
            return r.getString(R.string.label_select_move_to);
        }else if(action.equals(COPY)){
            return r.getString(R.string.label_select_copy_to);
        }else if(action.equals(FAVORITE)){
			return r.getString(R.string.label_select_copy_to);
        }else{
            return null;
        }
    }
}
