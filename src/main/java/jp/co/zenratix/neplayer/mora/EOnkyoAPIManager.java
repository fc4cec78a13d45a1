/*
 * Talks to a music store's web API for one app-wide instance: it registers the device, checks that
 * the device is still in use, copies purchase history into local content-provider tables, and
 * turns selected purchases into a download-service request. Each public request wraps its work in
 * a StoreFutureTask passed to executeTask and reports a StoreAPIManager.Result through the
 * caller's callback. That result is a success flag plus a user-facing message. The state shared by
 * all calls is mRequest and the token and UUID kept by EOnkyoPreferenceManager; registerDevice
 * stores the token that the other requests read. Rows written by requestHistories carry the order,
 * goods and item numbers that requestHistoryAlbums and downloadRequest later read back from EXTRA1
 * to EXTRA4.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.documentfile.provider.DocumentFile;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.mora.model.EOnkyoDeviceStatusRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoDlInfoRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoGoods;
import jp.co.zenratix.neplayer.mora.model.EOnkyoGoodsListRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoItem;
import jp.co.zenratix.neplayer.mora.model.EOnkyoItemInfoRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoItemListRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoOrderData;
import jp.co.zenratix.neplayer.mora.model.EOnkyoOrderListRes;
import jp.co.zenratix.neplayer.mora.model.EOnkyoRegDeviceRes;
import jp.co.zenratix.neplayer.util.DebugTimeProfiler;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * e-onkyoクライアント.
 */
public class EOnkyoAPIManager extends StoreAPIManager
{
	/** LOGTAG用. */
	private static final String TAG ="EOnkyoAPIManager";
	
	/** リクエストタグ. */
	private static final String TAG_REQUESTHISTORIES = "RequestHistoriesEOnkyo";
	
	/**
	 * Built eagerly when the class loads, so getInstance never returns null and mRequest exists
	 * before any request runs.
	 */
	private static final EOnkyoAPIManager sManager = new EOnkyoAPIManager();

	/**
	 * Used by every background task for store calls; signOut replaces it with a fresh
	 * EOnkyoAPIRequest only after cancelling the running tasks.
	 */
	private EOnkyoAPIRequest mRequest;

	// 例外クラス定義
	///////////////////////////////////////////////////////////////////////////////////////////////

	private static final class EOnkyoException extends Exception
	{
		/**
		 * The message is already a localized, user-facing string. The catch blocks pass it
		 * unchanged as the Result description, while any other exception is reported as the
		 * generic network error.
		 */
		public EOnkyoException(String detailMessage)
		{
			super(detailMessage);
		}
	}

	// シングルトンインスタンス
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * インスタンス取得.
	 *
	 * @return インスタンス
	 */
	public static EOnkyoAPIManager getInstance()
	{
		return sManager;
	}

	@Override
	public int getStoreType()
	{
		// Written into every STORE_TYPE column and used as a query argument, so rows from this
		// store stay apart from other stores' rows in the shared tables.
		return 2;
	}

	@Override
	public String getRequestTag()
	{
		// The same tag that requestHistories attaches to its task, so that task can be told apart
		// from the untagged ones.
		return TAG_REQUESTHISTORIES;
	}

	// クライアントインターフェース
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ.
	 */
	private EOnkyoAPIManager()
	{
		mRequest = new EOnkyoAPIRequest();
	}

	/**
	 * Runs in the background: it sends the access key, a device name built from the model and a
	 * per-install UUID, and on success stores the returned token. It then wipes the local purchase
	 * tables and temp folders, so nothing fetched under an earlier token remains.
	 */
	public void registerDevice(final Context context, final String accessKey, ResultCallback callbackHandler)
	{
		LogExt.d(TAG, "registerDevice - Start");

		executeTask(new StoreFutureTask(new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				StoreAPIManager.Result result;
				try
				{
					String deviceName = "Android " + Build.MODEL;
					// The UUID is generated only while the stored value is empty, then saved.
					// Later registrations therefore reuse the same identifier.
					String uuid = EOnkyoPreferenceManager.sharedManager(context).getUUID();
					if( uuid.isEmpty() == true ){
						uuid = UUID.randomUUID().toString().toUpperCase();
						EOnkyoPreferenceManager.sharedManager(context).setUUID(uuid);
					}
					EOnkyoRegDeviceRes res = mRequest.regDevice(accessKey, deviceName, uuid);
					if (res.isSuccessful())
					{
						EOnkyoPreferenceManager.sharedManager(context).setToken(res.token);
						// The cleanup runs only after the new token is saved. A failed
						// registration keeps the old data and token.
						cleanUpDatabase(context);
						NePlayerStorageInfo allStorageInfo
								= ((NePlayerApplication)context.getApplicationContext()).getAllStorageInfo();
						MoraUtil.clearAllTempFolder(context, allStorageInfo);
						result = new StoreAPIManager.Result(true, "");
					}
					else
						throw new EOnkyoException(getErrorDescription(context.getResources(), res.resCode));
				}
				catch (EOnkyoException e)
				{
					// Store-side failures keep their mapped message. Anything else, including I/O
					// errors or a malformed response, falls to the second catch and becomes the
					// network-error text.
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, e.getMessage());
				}
				catch (Exception e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, getNetworkError(context.getResources()));
				}

				LogExt.d(TAG, "signin - End");

				return result;
			}
		}, callbackHandler));
	}

	/**
	 * Asks the store for the status of the stored token. Success needs both a successful response
	 * and isUse(); a device that is not in use yields the device-entry failure message instead of
	 * a resCode mapping. On success it does the same database and temp-folder cleanup as
	 * registerDevice.
	 */
	public void checkDeviceToken(final Context context, ResultCallback callbackHandler)
	{
		LogExt.d(TAG, "validateDeviceToken - Start");

		executeTask(new StoreFutureTask(new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				StoreAPIManager.Result result;
				try
				{
					String token = EOnkyoPreferenceManager.sharedManager(context).getToken();
					EOnkyoDeviceStatusRes res = mRequest.getDeviceStatus(token);
					if (res.isSuccessful())
					{
						if (res.isUse())
						{
							cleanUpDatabase(context);
							NePlayerStorageInfo allStorageInfo
									= ((NePlayerApplication)context.getApplicationContext()).getAllStorageInfo();
							MoraUtil.clearAllTempFolder(context, allStorageInfo);
							result = new StoreAPIManager.Result(true, "");
						}
						else
							throw new EOnkyoException(context.getResources().getString(R.string.IDS_LBL_FAILURE_DEVICE_ENTRY));
					}
					else
						throw new EOnkyoException(getErrorDescription(context.getResources(), res.resCode));
				}
				catch (EOnkyoException e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, e.getMessage());
				}
				catch (Exception e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, getNetworkError(context.getResources()));
				}

				LogExt.d(TAG, "signin - End");

				return result;
			}
		}, callbackHandler));
	}

	/**
	 * The task itself only returns success. The sign-out work runs in onResult: it clears the
	 * stored sign-in data, cancels queued tasks, replaces the request object and cleans the
	 * database before the caller hears back.
	 */
	@Override
	public void signOut(final Context context, final ResultCallback callbackHandler)
	{
		// 全ダウンロードキャンセル
		// ログインキャンセル
		// 画面表示更新

		executeTask(new StoreFutureTask(new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				return new StoreAPIManager.Result(true, "");
			}
		}, new CallbackFutureTask.Callback<StoreAPIManager.Result>()
		{
			@Override
			public void onResult(StoreAPIManager.Result result)
			{
				EOnkyoPreferenceManager.sharedManager(context).signout();
				// Cancelling happens before mRequest is replaced, so tasks still queued are
				// stopped rather than left to use the new request object.
				EOnkyoAPIManager.this.cancel();
				mRequest = new EOnkyoAPIRequest();
				cleanUpDatabase(context);
				if (callbackHandler != null)
					callbackHandler.onResult(result);
			}

			@Override
			public void onCancelled()
			{
				// On cancellation only the caller is told. The preferences and database are left
				// as they were.
				if (callbackHandler != null)
					callbackHandler.onCancelled();
			}
		}));
	}
	
	/**
	 * Walks the store's data four levels deep: orders, the goods in each order, the items in each
	 * goods, and the info for each item. It writes one Purchase row per goods for orders whose
	 * purchase date falls in the requested range.
	 */
	@Override
	public void requestHistories(final Context context, final StoreHistoriesParameter param
			, ResultCallback callbackHandler)
	{
		LogExt.d(TAG, "requestHistories - Start");

		executeTask(new StoreFutureTask(TAG_REQUESTHISTORIES, new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				StoreAPIManager.Result result;
				try
				{
					ContentResolver resolver = context.getContentResolver();
					String token = EOnkyoPreferenceManager.sharedManager(context).getToken();
					EOnkyoOrderListRes resOrder = mRequest.getOrderList(token, "");
					if (resOrder.isSuccessful())
					{
						// Sorts newest purchase first, so orders are processed and inserted in
						// descending date order.
						Collections.sort(resOrder.orderList, new Comparator<EOnkyoOrderData>()
						{
							@Override
							public int compare(EOnkyoOrderData lhs, EOnkyoOrderData rhs)
							{
								return rhs.purchaseDate.compareTo(lhs.purchaseDate);
							}
						});
						for (EOnkyoOrderData data : resOrder.orderList)
						{
							// The range is half-open (see betweenDateTime). Orders outside it cost
							// no further requests.
							if (betweenDateTime(data.purchaseDate, param.getStartDate(), param.getEndDate()))
							{
								String orderId = data.orderID;
								EOnkyoGoodsListRes resGoods = mRequest.getGoodsList(token, orderId);
								if (resGoods.isSuccessful())
								{
									List<ContentValues> list = new ArrayList<ContentValues>();
									for (EOnkyoGoods goods : resGoods.goodsList)
									{
										// Any non-successful response at any level throws and ends
										// the whole fetch. Rows already bulk-inserted for earlier
										// orders stay in the table.
										EOnkyoItemListRes resItem = mRequest.getItemList(token, orderId, goods.goodsNo);
										if (resItem.isSuccessful())
										{
											for (EOnkyoItem item : resItem.itemList)
											{
												EOnkyoItemInfoRes resItemInfo = mRequest.getItemInfo(token, orderId, item.itemNo);
												if (resItemInfo.isSuccessful())
												{
													// primary以外は無視
													if (item.isPrimary() == false)
														continue;

													// ファイルタイプなしは無視
													FileType type = new FileType(resItemInfo.fileTypeName);
													if (type.getFormat() == 0)
														continue;

													// The purchase id joins the order and goods numbers,
													// e.g. order "A1" with goods "7" gives "A1_7". The
													// row is filled from the first primary item whose
													// file type parses. When the type string gives no
													// rate or bit, 44100 and 16 are stored instead.
													String pid = createPurchaseId(orderId, goods.goodsNo);
													ContentValues values = new ContentValues();
													// If a Purchase row already has this purchase id,
													// its _id is put into the values, so the row is
													// written with the same key again.
													Long id = getPurchaseTableIdOrNull(context, pid); 
													if (id != null) {
														values.put("_id", id);
													}
													// PURCHASE_ID
													values.put("PURCHASE_ID", pid);
													// TITLE
													if (goods.isAlbum())
														values.put("TITLE", resItemInfo.albumTitle);
													else
														values.put("TITLE", resItemInfo.trackTitle);
													// ARTIST
													values.put("ARTIST", resItemInfo.albumArtist);
													// ARTIST_KANA
													values.put("ARTIST_KANA", "");
													// FORMAT
													values.put("FORMAT", type.getFormat());
													// SAMPLIGRATE
													if (type.getSamplingrate() != 0)
														values.put("SAMPLIGRATE", type.getSamplingrate());
													else
														values.put("SAMPLIGRATE", 44100);
													// BIT
													if (type.getBit() != 0)
														values.put("BIT", type.getBit());
													else
														values.put("BIT", 16);
													// DATE
													values.put("DATE", DateFormat.format("yyyy-MM-dd HH:mm:ss", data.purchaseDate).toString());
													// THUMBNAIL_URL
													values.put("THUMBNAIL_URL", resItemInfo.coverArtUrl);
													// ALBUM_FLG
													if (goods.isAlbum())
														values.put("ALBUM_FLG", true);
													else
														values.put("ALBUM_FLG", false);

													// TRACKNO
													if (goods.isAlbum() == false)
														values.put("TRACKNO", resItemInfo.trackNo);

													// STORE_TYPE
													values.put("STORE_TYPE", getStoreType());

													// EXTRA1：オーダーID.
													values.put("EXTRA1", orderId);
													// EXTRA2：グッズID.
													values.put("EXTRA2", goods.goodsNo);
													// EXTRA3：アイテムID.
													if (goods.isAlbum() == false)
														values.put("EXTRA3", item.itemNo);
													// EXTRA4：アルバムタイトル
													values.put("EXTRA4", createAlbumStringExtra4(resItemInfo));

													// Only single-track goods get a download-info entry
													// here. The loop then breaks, so each goods yields
													// at most one row even when it has many items.
													list.add(values);

													// ダウンロード情報を登録する
													if (goods.isAlbum() == false)
														insertDownloadInfo(resolver, pid, resItemInfo.trackNo);

													// 1商品につき1件のみ登録する
													break;
												}
												else
												{
													throw new EOnkyoException(getErrorDescription(context.getResources(), resItemInfo.resCode));
												}
											}
										}
										else
										{
											throw new EOnkyoException(getErrorDescription(context.getResources(), resItem.resCode));
										}
									}
									// Inserts once per order, and only when that order produced at
									// least one row.
									if (!list.isEmpty())
										resolver.bulkInsert(MoraStore.Purchase.CONTENT_URI, list.toArray(new ContentValues[list.size()]));
								}
								else
								{
									throw new EOnkyoException(getErrorDescription(context.getResources(), resGoods.resCode));
								}
							}
						}
						// An empty range still counts as success, with no rows written.
						result = new StoreAPIManager.Result(true, "");
					}
					else
						throw new EOnkyoException(getErrorDescription(context.getResources(), resOrder.resCode));
				}
				catch (EOnkyoException e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, e.getMessage());
				}
				catch (Exception e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "requestHistories - End result=" + result.getDescription());

				return result;
			}
		}, callbackHandler));
	}
	
	/**
	 * Fills the Album table with one row per track of one purchase. It reads the order number from
	 * EXTRA1 and the goods number from EXTRA2, both written by requestHistories.
	 */
	@Override
	public void requestHistoryAlbums(final Context context, final MoraHistory moraHistory, ResultCallback callbackHandler)
	{
		LogExt.d(TAG, "requestHistoryAlbums - Start");

		final String purchaseId = moraHistory.getPurchaseId();
		final String orderId = moraHistory.getExtra1();
		final String goodsId = moraHistory.getExtra2();

		executeTask(new StoreFutureTask(new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				StoreAPIManager.Result result;
				try
				{
					ContentResolver resolver = context.getContentResolver();
					String token = EOnkyoPreferenceManager.sharedManager(context).getToken();
					EOnkyoItemListRes resItem = mRequest.getItemList(token, orderId, goodsId);
					if (resItem.isSuccessful())
					{
						List<ContentValues> list = new ArrayList<ContentValues>();
						for (EOnkyoItem item : resItem.itemList)
						{
							EOnkyoItemInfoRes resItemInfo = mRequest.getItemInfo(token, orderId, item.itemNo);
							if (resItemInfo.isSuccessful())
							{
								// ファイルタイプなしは無視
								FileType type = new FileType(resItemInfo.fileTypeName);
								// Items whose file type cannot be parsed get neither a row nor a
								// download-info entry.
								if (type.getFormat() == 0)
									continue;

								ContentValues values = new ContentValues();

								ContentResolver r = context.getContentResolver();
								// Looks for an existing track row by purchase id, track number and
								// store type. A match supplies its _id, so repeated fetches write
								// the same key again.
								Cursor c = r.query(MoraStore.Album.CONTENT_URI
										, new String[]{"_id", "PURCHASE_ID", "TRACKNO", "STORE_TYPE"}
										, "PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=?"
										, new String[]{purchaseId, String.valueOf(resItemInfo.trackNo), String.valueOf(getStoreType())}
										, null);
								// The cursor is closed whether or not a row matched. When there is
								// no match, the values carry no _id.
								if (c != null) {
									if (c.moveToFirst()) {
										long id = c.getLong(0);
										values.put("_id", id);
									}
									c.close();
								}

								// PURCHASE_ID
								values.put("PURCHASE_ID", purchaseId);
								// TRACKNO
								values.put("TRACKNO", resItemInfo.trackNo);
								// TITLE
								values.put("TITLE", resItemInfo.trackTitle);
								// FORMAT
								values.put("FORMAT", type.getFormat());
								// SAMPLIGRATE
								if (type.getSamplingrate() != 0)
									values.put("SAMPLIGRATE", type.getSamplingrate());
								else
									values.put("SAMPLIGRATE", 44100);
								// BIT
								if (type.getBit() != 0)
									values.put("BIT", type.getBit());
								else
									values.put("BIT", 16);
								// THUMBNAIL_URL
								values.put("THUMBNAIL_URL", resItemInfo.coverArtUrl);
								// STORE_TYPE
								values.put("STORE_TYPE", getStoreType());
								// EXTRA1
								values.put("EXTRA1", String.valueOf(item.itemNo));

								// The item number goes into EXTRA1 as a string. downloadRequest
								// reads it back to ask for each track's download URL.
								list.add(values);

								// ダウンロード情報を登録する
								insertDownloadInfo(resolver, purchaseId, resItemInfo.trackNo);
							}
							else
							{
								throw new EOnkyoException(getErrorDescription(context.getResources(), resItemInfo.resCode));
							}
						}

						// The timing is only logged; it wraps the single bulkInsert of all
						// collected track rows.
						DebugTimeProfiler.start();
						resolver.bulkInsert(MoraStore.Album.CONTENT_URI, list.toArray(new ContentValues[list.size()]));
						DebugTimeProfiler.end("DB登録");

						result = new StoreAPIManager.Result(true, "");
					}
					else
					{
						throw new EOnkyoException(getErrorDescription(context.getResources(), resItem.resCode));
					}
				}
				catch (EOnkyoException e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, e.getMessage());
				}
				catch (Exception e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "requestHistoryAlbums - End");

				return result;
			}
		}, callbackHandler));
	}
	
	/**
	 * Marks the chosen tracks with state value 1 on the calling thread before queueing. It
	 * resolves a download URL for each track and starts MoraDownloadService with all of them at
	 * once. If any step fails, it cancels those tracks and sets their state back to 0.
	 */
	@Override
	public void downloadRequest(final Context context, final MoraHistory history
			, final MoraHistoryAlbum[] historyAlbumList, ResultCallback callbackHandler)
	{
		LogExt.d(TAG, "downloadRequest - Start");

		final String purchaseId = history.getPurchaseId();
		final String orderId = history.getExtra1();
		updateDownloadState(context, purchaseId, getTrackNoList(history, historyAlbumList)
				, 1, 0, null);

		executeTask(new StoreFutureTask(new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				StoreAPIManager.Result result;
				try
				{
					String token = EOnkyoPreferenceManager.sharedManager(context).getToken();

					EOnkyoAlbumHeader albumHeader = new EOnkyoAlbumHeader();
					try
					{
						ObjectMapper mapper = new ObjectMapper();
						// EXTRA4 holds the JSON made by createAlbumStringExtra4. If parsing fails,
						// for example on the empty string that method returns on error, album and
						// artist fall back to empty strings and the download still goes ahead.
						albumHeader = mapper.readValue(history.getExtra4(), EOnkyoAlbumHeader.class);
					}
					catch (Exception e)
					{
						albumHeader.album = "";
						albumHeader.albumArtist = "";
					}

					List<MoraDownloadItem> itemList = new ArrayList<MoraDownloadItem>();
					// A non-null list means per-track rows from the Album table, each with its
					// item number in EXTRA1. Null means single-track goods, whose item number
					// requestHistories stored in EXTRA3.
					if (historyAlbumList != null)
					{
						for (MoraHistoryAlbum album : historyAlbumList)
						{
							String itemId = album.getExtra1();
							EOnkyoDlInfoRes res = mRequest.getDlInfo(token, orderId, itemId);
							if (res.isSuccessful())
							{
								// The interrupt check turns a task cancellation into an
								// InterruptedException. The generic catch handles it, and the
								// rollback below then runs.
								if (Thread.currentThread().isInterrupted())
									throw new InterruptedException("user cancel");

								itemList.add(new MoraDownloadItem(purchaseId, album.getTrackNo()
										, res.downloadUrl, albumHeader.albumArtist, albumHeader.album
										, album.getTitle(), getStoreType(), album.getFormat(), String.valueOf(album.getTrackNo())));
							}
							else
							{
								throw new EOnkyoException(getErrorDescription(context.getResources(), res.resCode));
							}
						}
					}
					else
					{
						String itemId = history.getExtra3();
						EOnkyoDlInfoRes res = mRequest.getDlInfo(token, orderId, itemId);
						if (res.isSuccessful())
						{
							if (Thread.currentThread().isInterrupted())
								throw new InterruptedException("user cancel");

							itemList.add(new MoraDownloadItem(purchaseId, history.getTrackNo()
									, res.downloadUrl, albumHeader.albumArtist, albumHeader.album
									, history.getTitle(), getStoreType(), history.getFormat(), String.valueOf(history.getTrackNo())));
						}
						else
						{
							throw new EOnkyoException(getErrorDescription(context.getResources(), res.resCode));
						}
					}

					// The service is started only after every URL resolved, so a failure midway
					// starts no downloads.
					Intent intent = new Intent(context, MoraDownloadService.class);
					intent.putExtra("EXTRA_DOWNLOAD_ITEMLIST"
							, itemList.toArray(new MoraDownloadItem[itemList.size()]));
					context.startService(intent);

					result = new StoreAPIManager.Result(true, "");
				}
				catch (EOnkyoException e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, e.getMessage());
				}
				catch (Exception e)
				{
					LogExt.printStackTrace(e);
					result = new StoreAPIManager.Result(false, getNetworkError(context.getResources()));
				}

				// Rollback covers the same track list that was marked at the start, so no track is
				// left in state 1 after a failure.
				if (result.isSuccessed() == false)
				{
					// Result NG
					// キャンセル
					int[] trackNoList = getTrackNoList(history, historyAlbumList);
					for (int trackNo : trackNoList)
						cancelDownload(context, purchaseId, trackNo);

					updateDownloadState(context, purchaseId, trackNoList
							, 0, 0, null);
				}

				LogExt.d(TAG, "downloadRequest - End");

				return result;
			}
		}, callbackHandler));
	}

	/**
	 * Runs on the caller's thread and is not queued as a task. An IOException from the request
	 * reaches the caller.
	 */
	@Override
	public void downloadUrl(Context context, String url, DocumentFile outFile, OnDownloadProgressCallback callback)
			throws IOException
	{
		LogExt.d(TAG, "downloadUrl - Start");

		mRequest.download(context, url, outFile, callback);

		LogExt.d(TAG, "downloadUrl - End");
	}
	
	/**
	 * Reports success through a task without contacting the store.
	 */
	@Override
	public void sendDownloadCompleted(Context context, String purchaseId, boolean isInCache, ResultCallback callbackHandler)
	{
		LogExt.d(TAG, "sendDownloadCompleted - Start");

		executeTask(new StoreFutureTask(new Callable<StoreAPIManager.Result>()
		{
			@Override
			public StoreAPIManager.Result call() throws Exception
			{
				LogExt.d(TAG, "sendDownloadCompleted - End");

				return new StoreAPIManager.Result(true, "");
			}
		}, callbackHandler));
	}

	// privateメソッド
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean betweenDateTime
			(Date target, Date startDateTime, Date endDateTime)
	{
		// Start is inclusive and end exclusive. With a start of midnight on day 1 and an end of
		// midnight on day 2, a purchase at exactly midnight on day 2 is excluded.
		return (target.getTime() >= startDateTime.getTime()
				&& target.getTime() < endDateTime.getTime());
	}

	private String createPurchaseId(String orderId, String goodsId)
	{
		// Example: order "A1" and goods "7" give "A1_7". requestHistories uses this both to find
		// an existing row and as the stored PURCHASE_ID.
		return orderId + "_" + goodsId;
	}

	/**
	 * Packs the album title and album artist into JSON for EXTRA4, which downloadRequest reads
	 * back for the download item's names.
	 */
	private String createAlbumStringExtra4(EOnkyoItemInfoRes response)
	{
		EOnkyoAlbumHeader albumHeader = new EOnkyoAlbumHeader();
		albumHeader.album = response.albumTitle;
		albumHeader.albumArtist = response.albumArtist;

		ObjectMapper mapper = new ObjectMapper();
		String str = "";
		try
		{
			// If serialization fails, the empty string is returned. downloadRequest's parse of it
			// then fails and falls back to empty names.
			str = mapper.writeValueAsString(albumHeader);
		}
		catch (JsonProcessingException e)
		{
		}

		return str;
	}

	/**
	 * Maps a store result code to a localized message. The comparisons call equals on the
	 * literals, so a null code matches nothing and gets the final fallback. That fallback is the
	 * same list-failure text used for the data-error codes.
	 */
	private static String getErrorDescription(Resources resources, String resCode)
	{
		String desc;
		// ダウンロード不可
		if ("CannotDownload".equals(resCode))
			desc = resources.getString(R.string.IDS_LBL_DOWNLOAD_UPPER_LIMIT);
			// 端末登録エラー
		else if ("RegDeviceError".equals(resCode)
				// トークン不正
				|| "InvalidToken".equals(resCode))
			desc = resources.getString(R.string.IDS_LBL_FAILURE_DEVICE_ENTRY);
			// パラメータ不正
		else if ("ParameterError".equals(resCode))
			desc = resources.getString(R.string.IDS_LBL_INVALID_DEVICE_KEY);
			// 保守中
		else if ("Maintenance".equals(resCode))
			desc = resources.getString(R.string.IDS_LBL_EONKYO_MAINTENANCE);
			// 購入履歴取得エラー：ダウンロード停止、ダウンロードURL作成エラー、データエラー、データなし、アクセス権なし
		else if ("StopDownload".equals(resCode)
				|| "CannotCreateDownloadUrl".equals(resCode)
				|| "DataError".equals(resCode)
				|| "DataNotFound".equals(resCode)
				|| "AccessDenied".equals(resCode))
			desc = resources.getString(R.string.IDS_LBL_DIALOG_NO_GET_LIST);
			// 想定外エラー
		else
			desc = resources.getString(R.string.IDS_LBL_DIALOG_NO_GET_LIST);

		return desc;
	}

	private static String getNetworkError(Resources resources)
	{
		// Used for every failure that is not an EOnkyoException, whether or not the network was
		// the cause.
		return resources.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	private static class FileType
	{
		/**
		 * A value of 0 in any of these fields means it was not parsed. Callers test format for 0
		 * to skip the item and replace a 0 rate or bit with defaults.
		 */
		private int mSamplingrate = 0;

		private int mBit = 0;

		private int mFormat = 0;

		//////////////////////////////////////////////////////////////////////////////////////////////////////

		public FileType(String fileTypeName)
		{
			// Expects exactly two space-separated parts, e.g. "FLAC 96kHz/24bit" gives format 1,
			// rate 96000 and bit 24. "FLAC 96kHz / 24bit" splits into four parts, leaves
			// everything 0, and the item is skipped.
			final String[] types = fileTypeName.split(" ");
			if (types.length == 2)
			{
				// Matching ignores case. An unknown format keeps format 0 even when the rate and
				// bit parse, so the item is still skipped.
				final String format = types[0].toLowerCase();
				if ("flac".equals(format))
					mFormat = 1;
				else if ("wav".equals(format))
					mFormat = 2;
				else if ("aac".equals(format))
					mFormat = 3;
				else if ("dsf".equals(format) || "dsd".equals(format) || "dff".equals(format))
					mFormat = 8;

				final String samplingRate = types[1];
				final String[] rateAndBit = samplingRate.split("/");
				// Without exactly one slash, rate and bit stay 0 and the callers' defaults apply.
				if (rateAndBit.length == 2)
				{
					final String rate = rateAndBit[0];
					// A rate carrying neither unit stays 0. MHz values are scaled by 1,000,000 and
					// kHz values by 1,000, and the float result is truncated to an int.
					if (rate.contains("kHz"))
						mSamplingrate = (int)(Float.parseFloat(rate.replace("kHz", "")) * 1000);
					else if (rate.contains("MHz"))
						mSamplingrate = (int)(Float.parseFloat(rate.replace("MHz", "")) * 1000 * 1000);

					final String bit = rateAndBit[1];
					// A bit part that is not an integer once "bit" is removed throws
					// NumberFormatException from this constructor. The task's generic catch
					// reports it as the network error.
					mBit = Integer.parseInt(bit.replace("bit", ""), 10);
				}
			}
		}

		public int getFormat()
		{
			return mFormat;
		}

		public int getSamplingrate()
		{
			return mSamplingrate;
		}

		public int getBit()
		{
			return mBit;
		}
	}
}
