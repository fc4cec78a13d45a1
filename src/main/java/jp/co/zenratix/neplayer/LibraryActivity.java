/*
 * Lets the user choose exactly three library menus and stores them in order as menu types 0, 1 and
 * 2 through AppPreferenceManager. The list starts with the already selected menus followed by the
 * rest. It is kept in a serializable SaveParams written to the instance state, so it survives the
 * process being killed. The finish button is enabled only while the adapter reports three
 * selections. Pressing it saves the menus and finishes with RESULT_OK.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.adapter.LibraryEditAdapter;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Menu;
import jp.co.zenratix.neplayer_ver2.R;

public class LibraryActivity extends AppBaseActivity
{
	private ListView							list;
	private LibraryEditAdapter					mAdapter;
	private Button 								buttonSelectMenuFinish;
	private SaveParams							mSaveParams;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView(R.layout.activity_library);
		this.list = (ListView) this.findViewById(R.id.list);
		if ( this.list != null ) {
		    // アプリケーションKill対策
			if ( savedInstanceState != null ) {
				// A restored list replaces a fresh one, so selections made before the process was
				// killed are kept.
				mSaveParams = (SaveParams) savedInstanceState.getSerializable( "SaveParams" );
			} else {
				mSaveParams = new SaveParams();
				mSaveParams.mMenuList = new ArrayList<Menu>();
				// 選択済みのメニュー
				List<Menu> list = Menu.getSelectedMenuList( getApplicationContext() );
				// Selected menus go first so they lead the list, followed by the unselected ones.
				mSaveParams.mMenuList.addAll( list );
				// 未選択のメニュー
				list = Menu.getNonSelectedMenuList( getApplicationContext() );
				mSaveParams.mMenuList.addAll( list );
			}
			
			this.mAdapter = new LibraryEditAdapter( getApplicationContext(), mSaveParams.mMenuList );
			this.list.setAdapter( this.mAdapter );
			this.list.setOnItemClickListener( listenerItemClicked );
		}
					
		this.buttonSelectMenuFinish = (Button) this.findViewById( R.id.imageButtonSelectMenuFinish );
		if ( this.buttonSelectMenuFinish != null ) {
			this.buttonSelectMenuFinish.setOnClickListener( this.listenerClicked );
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Re-checked on resume, so the button matches the restored or freshly built selection.
		this.refreshFinishButton();
	}
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		
		// The key must match the one read in onCreate.
		outState.putSerializable( "SaveParams", mSaveParams );
	}	
	
	@Override
	protected void onChangeStorageMountState( boolean mounted )
	{
		super.onChangeStorageMountState( mounted );
	}
	
	/** 完了ボタンの有効チェック */
	private void refreshFinishButton() {
		if ( (this.buttonSelectMenuFinish != null ) && ( this.mAdapter != null ) ) {
			// Exactly three enables the button; two or four both disable it.
			this.buttonSelectMenuFinish.setEnabled( this.mAdapter.getSelectedCount() == 3 );
		}
	}
	
	// ...Listener..................................................................................
	
	/** リストアイテムタップ【リスナー】 */
    private final AdapterView.OnItemClickListener listenerItemClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			// 初回起動処理が実行されていない状態を考慮
			if ( mAdapter == null ) {
				// The adapter is null when the layout had no list view.
				return;
			}
			Menu item = (Menu) mAdapter.getItem( position );
			// A tap toggles the item: a selected menu is cleared, any other is selected.
			if ( item.isSelected() == true ) {
				mAdapter.deleteSelected( position );
			} else {
				mAdapter.setSelected( position );
			}
			mAdapter.notifyDataSetChanged();
			// 完了ボタンの有効/無効
			refreshFinishButton();
		}
	};
	
	/** タップ【リスナー】 */
    private final View.OnClickListener listenerClicked = new View.OnClickListener()
	{
		@Override
		public void onClick( View view )
		{
			int id = view.getId();
			
			if ( id == R.id.imageButtonSelectMenuFinish ) {
				// 初回起動処理が実行されていない状態を考慮
				if ( mAdapter == null ) {
					return;
				}
				// 3つ選択されていなければ何もしない
				if ( mAdapter.getSelectedCount() != 3 ) {
					// Checked again here, so a tap never saves fewer or more than three menus.
					return;
				}
				// Index 0 to 2 of the returned array is written to menu slot 0 to 2 in the same
				// order.
				Menu[] menus = mAdapter.getSelectedMenuWithOrderNo();
				// 順番通りに設定
				AppPreferenceManager.sharedManager( getApplicationContext() ).setMenuType( 0, menus[0].getMenuType() );
				AppPreferenceManager.sharedManager( getApplicationContext() ).setMenuType( 1, menus[1].getMenuType() );
				AppPreferenceManager.sharedManager( getApplicationContext() ).setMenuType( 2, menus[2].getMenuType() );
				// 設定完了
				LibraryActivity.this.setResult( RESULT_OK );
				LibraryActivity.this.finish();
			}
		}
	};
	// ...Class.....................................................................................
	private static class SaveParams implements Serializable {
		/**
		 * Fixed so the saved state can still be read back after the process is recreated.
		 */
		private static final long 			serialVersionUID 		= -8550584264196802319L;
		// ...Public Values.................................................................................
		/** メニューリスト */
		public List<Menu>					mMenuList;
	}
}
