/*
 * Represents one menu entry as a menu-type string plus an order number, where NON_SELECT (-1)
 * marks an entry that is not chosen. The static factories read menu-type slots from
 * AppPreferenceManager. The selected list wraps slots 0 and 1 and numbers them 1 and 2. The
 * unselected list passes slots 0 to 2 plus "OTHER" to MenuType.getMenuListWithoutList and wraps
 * each returned string as an unnumbered Menu.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.type.MenuType;

public class Menu implements Serializable {

	private static final long serialVersionUID = -6067724598520893842L;

	/**
	 * Sentinel order number; getOrderNoText and isSelected both test against it, so any other
	 * value, zero included, counts as selected.
	 */
	public static final int NON_SELECT = -1;
	private int mOrderNo = NON_SELECT;

	private final String dMenuType;

	public Menu(String dMenuType) {
		this.dMenuType = dMenuType;
		this.mOrderNo = NON_SELECT;
	}

	public Menu(String dMenuType, int orderNo) {
		this.dMenuType = dMenuType;
		this.mOrderNo = orderNo;
	}

	public static List<Menu> getNonSelectedMenuList(Context context) {

		List<Menu> dataList = new ArrayList<Menu>();

		List<String> list = new ArrayList<String>();
		list.add(AppPreferenceManager.sharedManager(context).getMenuType(0));
		list.add(AppPreferenceManager.sharedManager(context).getMenuType(1));
		list.add(AppPreferenceManager.sharedManager(context).getMenuType(2));
		list.add("OTHER");
		List<String> nonActiveList = MenuType.getMenuListWithoutList(list);

		for (int i = 0; i < nonActiveList.size(); i++) {
			// The one-argument constructor leaves each entry at NON_SELECT, so every returned
			// entry reports isSelected() false.
			Menu menu = new Menu(nonActiveList.get(i));
			dataList.add(menu);
		}

		// Only the temporary string lists are cleared; dataList holds its own Menu objects, so the
		// result is unaffected.
		list.clear();
		nonActiveList.clear();

		return dataList;
	}

	public static List<Menu> getSelectedMenuList(Context context) {

		List<Menu> dataList = new ArrayList<Menu>();

		// Order numbers start at 1, so slot 0 becomes order 1 and slot 1 becomes order 2; slot 2
		// is read only as an exclusion above.
		Menu menu = new Menu(AppPreferenceManager.sharedManager(context).getMenuType(0), 1);
		dataList.add(menu);
		menu = new Menu(AppPreferenceManager.sharedManager(context).getMenuType(1), 2);
		dataList.add(menu);

		return dataList;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		Menu obj = new Menu(this.dMenuType, this.mOrderNo);
		return obj;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public String getMenuType() {
		return this.dMenuType;
	}

	public int getOrderNo() {
		return this.mOrderNo;
	}

	/**
	 * Gives an empty string for an unselected entry so no number is shown, otherwise the decimal
	 * number, e.g. order 2 gives "2".
	 */
	public String getOrderNoText() {

		if (mOrderNo == NON_SELECT) {
			return "";
		}

		return String.valueOf(mOrderNo);
	}

	public boolean isSelected() {
		boolean ret = true;
		if (mOrderNo == NON_SELECT) {
			ret = false;
		}
		return ret;
	}

	public void setOrderNo(int mOrderNo) {
		this.mOrderNo = mOrderNo;
	}

}
