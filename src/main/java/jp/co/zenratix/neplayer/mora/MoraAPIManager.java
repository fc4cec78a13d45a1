/*
 * Manages sign-in, purchase history, redownload and download reporting for the mora store through
 * a single shared instance. Each network operation wraps a call on the shared MoraAPIRequest in a
 * StoreFutureTask, hands it to executeTask, and delivers a Result to the caller's ResultCallback.
 * History calls page through the server's lists and write rows into the MoraStore Purchase and
 * Album providers, along with download info. downloadRequest resolves file URLs and hands them to
 * MoraDownloadService, and sendDownloadCompleted reports each outcome back. A result code other
 * than the expected success code becomes a localized message from getErrorDescription, and any
 * other exception becomes the generic network error.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.mora.model.MoraDownload;
import jp.co.zenratix.neplayer.mora.model.MoraDownloadCompleteResult;
import jp.co.zenratix.neplayer.mora.model.MoraGetDownloadUrlResult;
import jp.co.zenratix.neplayer.mora.model.MoraKind;
import jp.co.zenratix.neplayer.mora.model.MoraPurchaseHistory;
import jp.co.zenratix.neplayer.mora.model.MoraPurchaseHistoryResult;
import jp.co.zenratix.neplayer.mora.model.MoraReDownload;
import jp.co.zenratix.neplayer.mora.model.MoraRedownloadRequestResult;
import jp.co.zenratix.neplayer.mora.model.MoraRedownloadTrack;
import jp.co.zenratix.neplayer.mora.model.MoraSignInResult;
import jp.co.zenratix.neplayer.mora.model.MoraTrack;
import jp.co.zenratix.neplayer.util.DebugTimeProfiler;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

import okhttp3.HttpUrl;

public class MoraAPIManager
	extends StoreAPIManager {
	private static final String TAG = "MoraAPIManager";
	/**
	 * The history task is built with this tag, and getRequestTag returns the same string, which
	 * ties the two together.
	 */
	private static final String TAG_REQUESTHISTORIES = "RequestHistoriesMora";
	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way to reach the manager.
	 */
	private static final MoraAPIManager sManager = new MoraAPIManager();
	/**
	 * Every task shares this field. The callables read it when they run, not when they are built,
	 * so a task that starts after signOut uses the fresh instance that signOut creates.
	 */
	private MoraAPIRequest mRequest = new MoraAPIRequest();

	public static MoraAPIManager getInstance() {
		return sManager;
	}

	private MoraAPIManager() {}

	/**
	 * Runs on the task thread; only after a successful sign-in are the database and the temp
	 * folders of all storages cleared, before success is reported with an empty description.
	 */
	public void signin(final Context context, final String mailAddress, final String password, ResultCallback callback) {
		LogExt.d(TAG, "signin - Start");
		StoreFutureTask task = new StoreFutureTask(new Callable<Result>() {
			@Override
			public Result call()
				throws Exception {
				Result result;
				try {
					MoraSignInResult response = mRequest.signin(mailAddress, password);
					// Only this exact code counts as success; any other code, including an error
					// code, is turned into a message by getErrorDescription.
					if ("SM0301000".equals(response.resultCode)) {
						cleanUpDatabase(context);
						NePlayerApplication application = (NePlayerApplication)context.getApplicationContext();
						NePlayerStorageInfo total = application.getAllStorageInfo();
						MoraUtil.clearAllTempFolder(context, total);
						result = new Result(true, "");
					} else {
						// Thrown inside the try, so the MoraException catch below turns it into a
						// failed Result whose description is the localized text.
						throw new MoraException(getErrorDescription(context.getResources(), response.resultCode));
					}

				} catch (MoraException e) {
					LogExt.printStackTrace(e);
					result = new Result(false, e.getMessage());
				} catch (Exception e) {
					LogExt.printStackTrace(e);
					result = new Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "signin - End");
				return result;
			}
		}, callback);
		executeTask(task);
	}

	@Override
	public void signOut(final Context context, ResultCallback callback) {
		// The callable always succeeds, so the real sign-out runs in onResult once the task
		// finishes: preferences are cleared, cancel() is called, mRequest is replaced and the
		// database is cleaned, and only then is the caller told.
		StoreFutureTask task = new StoreFutureTask(new Callable<Result>() {
			@Override
			public Result call()
				throws Exception {
				return new Result(true, "");
			}
		}, new CallbackFutureTask.Callback<Result>() {
			@Override
			public void onResult(Result result) {
				MoraPreferenceManager manager = MoraPreferenceManager.sharedManager(context);
				manager.signout();
				cancel();
				mRequest = new MoraAPIRequest();
				cleanUpDatabase(context);
				// The callback may be null; in that case the cleanup still happens and nobody is
				// notified.
				if (callback != null) {
					callback.onResult(result);
				}
			}

			// On cancellation only the callback is forwarded; the preference sign-out and the
			// database cleanup are skipped.
			@Override
			public void onCancelled() {
				if (callback != null) {
					callback.onCancelled();
				}
			}
		});
		executeTask(task);
	}

	@Override
	public void requestHistories(final Context context, final StoreHistoriesParameter param, ResultCallback callback) {
		LogExt.d(TAG, "requestHistories - Start");
		StoreFutureTask task = new StoreFutureTask(TAG_REQUESTHISTORIES
			, new Callable<Result>() {
			@Override
			public Result call()
				throws Exception {
				Result result;
				try {
					ContentResolver resolver = context.getContentResolver();
					List<String> categoryList = param.build();
					for (int cateIndex = categoryList.size() - 1; cateIndex >= 0 ; cateIndex--) {
						int pageNumber = 1;
						String category = categoryList.get(cateIndex);

						// Counts every item the page returned, including those skipped below, so
						// skipped entries still keep the paging going.
						int itemCount30 = 0;
						do {
							itemCount30 = 0;
							List<ContentValues> historyList = new ArrayList<ContentValues>();
							MoraPurchaseHistoryResult response = mRequest.purchaseHistory(30, pageNumber, 1, 1, category, null);
							if ("SM0307000".equals(response.resultCode)) {
								for (MoraKind kind : response.kindList) {
									itemCount30 += kind.list.size();
									for (MoraPurchaseHistory history : kind.list) {
										// Entries with this media format number add no purchase
										// row and no download info, but they were already counted
										// toward the page size.
										if (history.mediaFormatNo == 70) {
											continue;
										}
										int format;
										// Maps the server's media type to the FORMAT code stored
										// in the row, with 9 and 10 sharing one code. Any other
										// type makes continue move on to the next history entry.
										switch((int)history.mediaType) {
											case 6:
												format = 3;
												break;
											case 8:
												format = 1;
												break;
											case 9:
											case 10:
												format = 8;
												break;
											default:
												continue;
										}

										ContentValues cv = new ContentValues();
										// When this purchase id is already stored, its existing
										// _id is put into the values, so the inserted row carries
										// that id.
										Long id = getPurchaseTableIdOrNull(context, String.valueOf(history.purchaseId));
										if (id != null) {
											cv.put("_id", id);
										}
										cv.put("PURCHASE_ID", String.valueOf(history.purchaseId));
										cv.put("TITLE", history.title);
										cv.put("ARTIST", history.artistName);
										cv.put("ARTIST_KANA", history.artistNameKana);
										cv.put("FORMAT", format);
										// A sampling rate of 0 from the server is stored as 44100.
										if (history.samplingFreq != 0) {
											cv.put("SAMPLIGRATE", history.samplingFreq);
										} else {
											cv.put("SAMPLIGRATE", 44100);
										}
										// A missing bit depth defaults to 16. The text is parsed
										// with Integer.valueOf, so a non-numeric value throws
										// NumberFormatException and the request ends with the
										// network error.
										if (history.bitPerSample != null) {
											cv.put("BIT", Integer.valueOf(history.bitPerSample));
										} else {
											cv.put("BIT", 16);
										}
										// Every slash in the purchase date becomes a hyphen before
										// it is stored.
										cv.put("DATE", history.purchaseDate.replace('/', '-'));
										cv.put("THUMBNAIL_URL", history.imageUrl);
										// Kind 1 entries are stored as album rows with no TRACKNO.
										// Any other kind is stored with its track number and also
										// gets a download info row.
										if (history.kind == 1) {
											cv.put("ALBUM_FLG", true);
										} else {
											cv.put("ALBUM_FLG", false);
											cv.put("TRACKNO", history.trackNo);
										}
										cv.put("STORE_TYPE", getStoreType());

										historyList.add(cv);

										if (history.kind != 1) {
											// Download
											insertDownloadInfo(resolver, String.valueOf(history.purchaseId), (int) history.trackNo);
										}
									}
								}
								// Each page is written with one bulkInsert, so if a later page
								// fails, the pages before it stay in the provider.
								resolver.bulkInsert(MoraStore.Purchase.CONTENT_URI, historyList.toArray(new ContentValues[historyList.size()]));
							} else {
								// A non-success code aborts all remaining pages and categories at
								// once.
								throw new MoraException(getErrorDescription(context.getResources(), response.resultCode));
							}
							pageNumber++;
						} while (itemCount30 >= 30);
					}
					result = new Result(true, "");
				} catch (MoraException e) {
					LogExt.printStackTrace(e);
					result = new Result(false, e.getMessage());

				} catch (Exception e) {
					LogExt.printStackTrace(e);
					result = new Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "requestHistories - End result=" + result.getDescription());
				return result;
			}
		}, callback);
		executeTask(task);
	}

	@Override
	public void requestHistoryAlbums(final Context context, final MoraHistory history, ResultCallback callback) {
		LogExt.d(TAG, "requestHistoryAlbums - Start");
		final String purchaseId = history.getPurchaseId();

		StoreFutureTask task = new StoreFutureTask(new Callable<Result>() {
			@Override
			public Result call()
				throws Exception {
				Result result;
				try {
					ContentResolver resolver = context.getContentResolver();
					// The profiler calls bracket three phases: the network call, building the
					// rows, and the database insert.
					DebugTimeProfiler.start();
					MoraRedownloadRequestResult response = mRequest.redownloadRequest(Long.parseLong(purchaseId, 10));
					if ("SM0310000".equals(response.resultCode)) {
						DebugTimeProfiler.end("requestHistoryAlbums 通信完了");
						DebugTimeProfiler.start();
						List<ContentValues> albumList = new ArrayList<ContentValues>();
						for (MoraReDownload redownload : response.resultList) {
							for (MoraRedownloadTrack track : redownload.trackList) {
								// Checked for every track, so a cancelled task stops between
								// tracks. The InterruptedException lands in the generic catch and
								// is reported as the network error.
								if (Thread.currentThread().isInterrupted()) {
									throw new InterruptedException("user cancel");
								}
								int format;
								// Uses the same media type to FORMAT mapping as requestHistories,
								// and skips tracks of any other type.
								switch ((int) track.mediaType) {
									case 6:
										format = 3;
										break;
									case 8:
										format = 1;
										break;
									case 9:
									case 10:
										format = 8;
										break;
									default:
										continue;
								}
								ContentValues cv = new ContentValues();
								ContentResolver localResolver = context.getContentResolver();
								// Looks up an existing row for this purchase, track number and
								// store type so that its _id can be reused. The cursor is closed
								// only when the query returned one.
								Cursor cursor = localResolver.query(MoraStore.Album.CONTENT_URI, new String[]{"_id", "PURCHASE_ID", "TRACKNO", "STORE_TYPE"}, "PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=?", new String[]{purchaseId, String.valueOf(track.trackNo), String.valueOf(getStoreType())}, null);
								if (cursor != null) {
									if (cursor.moveToFirst()) {
										cv.put("_id", cursor.getLong(0));
									}
									cursor.close();

								}

								cv.put("PURCHASE_ID", purchaseId);
								cv.put("TRACKNO", track.trackNo);
								cv.put("TITLE", track.title);
								cv.put("FORMAT", format);
								if (track.samplingFreq != 0) {
									cv.put("SAMPLIGRATE", track.samplingFreq);
								} else {
									cv.put("SAMPLIGRATE", 44100);
								}
								if (track.bitPerSample != null) {
									cv.put("BIT", Integer.valueOf(track.bitPerSample));
								} else {
									cv.put("BIT", 16);
								}
								cv.put("THUMBNAIL_URL", track.imageUrl);
								cv.put("STORE_TYPE", getStoreType());

								albumList.add(cv);

								// Download info is inserted track by track, before the album rows
								// are written together in the bulkInsert below.
								insertDownloadInfo(resolver, purchaseId, (int) track.trackNo);
							}
						}
						DebugTimeProfiler.end("requestHistoryAlbums JSON解析など");
						DebugTimeProfiler.start();
						resolver.bulkInsert(MoraStore.Album.CONTENT_URI, albumList.toArray(new ContentValues[albumList.size()]));
						DebugTimeProfiler.end("DB登録");
						result = new Result(true, "");
					} else {
						throw new MoraException(getErrorDescription(context.getResources(), response.resultCode));
					}
				} catch (MoraException e) {
					LogExt.printStackTrace(e);
					result = new Result(false, e.getMessage());
				} catch (Exception e) {
					LogExt.printStackTrace(e);
					result = new Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "requestHistoryAlbums - End");
				return result;
			}
		}, callback);
		executeTask(task);
	}

	@Override
	public void downloadRequest(final Context context, final MoraHistory history, final MoraHistoryAlbum[] historyAlbumList, ResultCallback callback) {
		LogExt.d(TAG, "downloadRequest - Start");
		final String purchaseId = history.getPurchaseId();

		int[] trackNoList = getTrackNoList(history, historyAlbumList);

		updateDownloadState(context, purchaseId, trackNoList, 1, 0, null);

		StoreFutureTask task = new StoreFutureTask(new Callable<Result>() {
			@Override
			public Result call()
				throws Exception {
				Result result;
				try {
					MoraRedownloadRequestResult response = mRequest.redownloadRequest(Long.parseLong(purchaseId, 10));
					if ("SM0310000".equals(response.resultCode)) {
						long downloadUrlId = response.downloadUrlId;

						// Polls until a terminal answer arrives. The success code queues downloads
						// and leaves the loop, the wait code sleeps for waitTime seconds and asks
						// again, and any other code fails. An interrupt during the sleep is
						// reported as the network error.
						while (true) {
							MoraGetDownloadUrlResult getDownloadUrlResponse = mRequest.getDownloadUrl(downloadUrlId);
							if ("SM0308000".equals(getDownloadUrlResponse.resultCode)) {
								List<MoraDownload> resultList = getDownloadUrlResponse.resultList;

								List<MoraDownloadItem> downloadList = new ArrayList<MoraDownloadItem>();


								for (MoraDownload moraDownload : resultList) {
									if (Thread.currentThread().isInterrupted()) {
										throw new InterruptedException("user cancel");
									}

									// Kind 2 entries are queued directly. For any other kind, only
									// tracks whose number appears in historyAlbumList are queued:
									// an entry with tracks 1 to 5 and a list holding 2 and 4
									// yields two items. A null list queues none of that entry's
									// tracks.
									if (moraDownload.kind == 2) {
										downloadList.add(new MoraDownloadItem(String.valueOf(moraDownload.purchaseId), (int)moraDownload.trackNo, moraDownload.fileUrl, getStoreType()));
										// Each queued track moves to download state 2, recorded
										// under the purchase id the server returned.
										updateDownloadState(context, String.valueOf(moraDownload.purchaseId), (int)moraDownload.trackNo, 2, 0, null);
									} else {
										for (MoraTrack track : moraDownload.trackList) {
											if (historyAlbumList != null) {
												for (MoraHistoryAlbum album : historyAlbumList) {
													if (track.trackNo == album.getTrackNo()) {
														downloadList.add(new MoraDownloadItem(String.valueOf(moraDownload.purchaseId), (int) track.trackNo, track.fileUrl, getStoreType()));
														updateDownloadState(context, String.valueOf(moraDownload.purchaseId), (int) track.trackNo, 2, 0, null);
														break;
													}
												}
											}
										}
									}
								}
								// All items travel to MoraDownloadService as one Parcelable array
								// extra; the service is started even when the list is empty.
								Intent intent = new Intent(context, MoraDownloadService.class);
								intent.putExtra("EXTRA_DOWNLOAD_ITEMLIST", (Parcelable[]) downloadList.toArray(new MoraDownloadItem[downloadList.size()]));
								context.startService(intent);
								result = new Result(true, "");
								break;
							} else if ("SM0306010".equals(getDownloadUrlResponse.resultCode)) {
								// 待つ
								Thread.sleep(getDownloadUrlResponse.waitTime * 1000L);
							} else {
								throw new MoraException(getErrorDescription(context.getResources(), getDownloadUrlResponse.resultCode));
							}
						}
					} else {
						throw new MoraException(getErrorDescription(context.getResources(), response.resultCode));
					}
				} catch (MoraException e) {
					LogExt.printStackTrace(e);
					result = new Result(false, e.getMessage());
				} catch (Exception e) {
					LogExt.printStackTrace(e);
					result = new Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "downloadRequest - End");
				return result;
			}
		}, callback);
		executeTask(task);
	}

	@Override
	public void downloadUrl(Context context, String url
		, DocumentFile file, OnDownloadProgressCallback callback)
		throws IOException
	{
		LogExt.d(TAG, "downloadUrl - Start");
        mRequest.download(context, url, file, callback);
		LogExt.d(TAG, "downloadUrl - End");
	}

	@Override
	public void sendDownloadCompleted(final Context context, final String url, final boolean success, ResultCallback callback) {
		LogExt.d(TAG, "sendDownloadCompleted - Start");
		StoreFutureTask task = new StoreFutureTask(new Callable<Result>() {
			@Override
			public Result call()
				throws Exception {
				Result result;
				try {
					String fileUrl = HttpUrl.parse(url).queryParameter("fileUrl");
					ConnectivityManager connectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectivityService.getActiveNetworkInfo();

					int connectionType;
					// The connection type is 2 with no connected active network, 1 on Wi-Fi and 0
					// on any other connected network. The status sent below is 2 on success and 9
					// on failure.
					if (networkInfo == null || !networkInfo.isConnected()) {
						connectionType = 2;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						connectionType = 1;
					} else {
						connectionType = 0;
					}
					MoraDownloadCompleteResult response = mRequest.downloadComplete(fileUrl, connectionType, (success) ? 2 : 9);
					if ("SM0309000".equals(response.resultCode)) {
						result = new Result(true, "");
					} else {
						throw new MoraException(getErrorDescription(context.getResources(), response.resultCode));
					}
				} catch (MoraException e) {
					LogExt.printStackTrace(e);
					result = new Result(false, e.getMessage());
				} catch (Exception e) {
					LogExt.printStackTrace(e);
					result = new Result(false, getNetworkError(context.getResources()));
				}
				LogExt.d(TAG, "sendDownloadCompleted - End");
				return result;
			}
		}, callback);
		executeTask(task);
	}

	@Override
	public String getRequestTag() {
		return TAG_REQUESTHISTORIES;
	}

	/**
	 * This generic message stands in for every failure that does not carry a server result code.
	 */
	private static String getNetworkError(Resources r) {
		return r.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM);
	}

	/**
	 * Maps a server result code to a localized message by exact string equality (compareTo equal
	 * to 0). For example, EH1011203 gives the wrong-password text. Any code not listed falls back
	 * to the same server error text as the first group, and a null code throws.
	 */
	private static String getErrorDescription(Resources r, String resultCode) {
		String description;
		if (resultCode.compareTo("EM0301100") == 0
			|| resultCode.compareTo("EH1011001") == 0
			|| resultCode.compareTo("EM0310202") == 0) {
			description = r.getString(R.string.IDS_LBL_SERVER_ERROR);
		} else if (resultCode.compareTo("EM0301101") == 0
			|| resultCode.compareTo("EM0301102") == 0
			|| resultCode.compareTo("EH1011002") == 0
			|| resultCode.compareTo("EH1011004") == 0) {
			description = r.getString(R.string.IDS_LBL_WRONG_ID_PWD);
		} else if (resultCode.compareTo("EM0301800") == 0
				|| resultCode.compareTo("EM0301801") == 0
				|| resultCode.compareTo("EM0307800") == 0
				|| resultCode.compareTo("EM0310800") == 0
				|| resultCode.compareTo("EM0308800") == 0
				|| resultCode.compareTo("EM0328801") == 0) {
			description = r.getString(R.string.IDS_LBL_NOT_SUPPORTED_OS_DEVICE);
		} else if (resultCode.compareTo("EM0301802") == 0
				|| resultCode.compareTo("EM0301803") == 0
				|| resultCode.compareTo("EM0301900") == 0
				|| resultCode.compareTo("EM0301901") == 0
				|| resultCode.compareTo("EM0307802") == 0) {
			description = r.getString(R.string.IDS_LBL_MAINTENANCE_MORA);
		} else if (resultCode.compareTo("EM0301999") == 0
				|| resultCode.compareTo("EH1011999") == 0
				|| resultCode.compareTo("EM0307999") == 0
				|| resultCode.compareTo("EM0310999") == 0
				|| resultCode.compareTo("EM0308999") == 0
				|| resultCode.compareTo("EM0328999") == 0) {
			description = r.getString(R.string.IDS_LBL_SYSTEM_ERROR);
		} else if (resultCode.compareTo("EH1011101") == 0
				|| resultCode.compareTo("EH1011103") == 0) {
			description = r.getString(R.string.IDS_LBL_ACCOUNT_LOCKED_TRY_GAIN);
		} else if (resultCode.compareTo("EH1011104") == 0) {
			description = r.getString(R.string.IDS_LBL_ACCOUNT_LOCKED_ASK);
		} else if (resultCode.compareTo("EH1011105") == 0
			|| resultCode.compareTo("EH1011201") == 0) {
			description = r.getString(R.string.IDS_LBL_NO_REGISTRATION_E_MAIL);
		} else if (resultCode.compareTo("EH1011203") == 0) {
			description = r.getString(R.string.IDS_LBL_WRONG_PWD);
		} else if (resultCode.compareTo("EH1011800") == 0
				|| resultCode.compareTo("EH1011801") == 0) {
			description = r.getString(R.string.IDS_LBL_ERR_COM_SIGN_IN_AGAIN);
		} else if (resultCode.compareTo("EM0307100") == 0
				|| resultCode.compareTo("EM0307101") == 0
				|| resultCode.compareTo("EM0307102") == 0
				|| resultCode.compareTo("EM0307103") == 0
				|| resultCode.compareTo("EM0310100") == 0
				|| resultCode.compareTo("EM0310101") == 0
				|| resultCode.compareTo("EM0310102") == 0
				|| resultCode.compareTo("EM0310103") == 0) {
			description = r.getString(R.string.IDS_LBL_ERR_PROCESS_UPDATE_PURCHASE);
		} else if (resultCode.compareTo("EM0307104") == 0
				|| resultCode.compareTo("EM0310104") == 0
				|| resultCode.compareTo("EM0308104") == 0) {
			description = r.getString(R.string.IDS_LBL_TIME_OUT);
		} else if (resultCode.compareTo("EM0307105") == 0
				|| resultCode.compareTo("EM0310105") == 0
				|| resultCode.compareTo("EM0308105") == 0) {
			description = r.getString(R.string.IDS_LBL_NO_ACCOUNT_REGISTRATION);
		} else if (resultCode.compareTo("EM0310203") == 0) {
			description = r.getString(R.string.IDS_LBL_PRODUCT_CANCELLED);
		} else if (resultCode.compareTo("EM0310204") == 0) {
			description = r.getString(R.string.IDS_LBL_NO_PURCHASE_HISTORY);
		} else if (resultCode.compareTo("EM0310207") == 0) {
			description = r.getString(R.string.IDS_LBL_DOWNLOAD_UPPER_LIMIT);
		} else if (resultCode.compareTo("EM0310208") == 0) {
			description = r.getString(R.string.IDS_LBL_DOWNLOAD_EXPIRED);
		} else if (resultCode.compareTo("EM0310802") == 0
				|| resultCode.compareTo("EM0310902") == 0
				|| resultCode.compareTo("EM0310903") == 0
				|| resultCode.compareTo("EM0308802") == 0
				|| resultCode.compareTo("EM0328802") == 0
				|| resultCode.compareTo("EM0328803") == 0
				|| resultCode.compareTo("EM0328902") == 0
				|| resultCode.compareTo("EM0328903") == 0) {
			description = r.getString(R.string.IDS_LBL_NOT_DOWNLOAD_MAINTENANCE);
		} else if (resultCode.compareTo("EM0308100") == 0
				|| resultCode.compareTo("EM0308101") == 0
				|| resultCode.compareTo("EM0308102") == 0
				|| resultCode.compareTo("EM0308103") == 0
				|| resultCode.compareTo("EM0328100") == 0
				|| resultCode.compareTo("EM0328101") == 0
				|| resultCode.compareTo("EM0328102") == 0) {
			description = r.getString(R.string.IDS_LBL_SERVER_ERROR_AGAIN_HISTORY);
		} else if (resultCode.compareTo("EM0308205") == 0
				|| resultCode.compareTo("EM0308213") == 0) {
			description = r.getString(R.string.IDS_LBL_SERVER_ERROR_TRY_AGAIN);
		} else {
			description = r.getString(R.string.IDS_LBL_SERVER_ERROR);
		}
		return description;
	}

	@Override
	public int getStoreType() {
		return 1;
	}

	/**
	 * Delegates to whichever MoraAPIRequest is current, which after signOut is the fresh instance.
	 */
	public String getSession() {
		return mRequest.getSeesion();
	}

	/**
	 * Carries an already localized message, which the task catch blocks copy into the failed
	 * Result.
	 */
	private static final class MoraException extends Exception {
		private static final long serialVersionUID = -6277338135157145216L;

		public MoraException(String detailMessage) {
			super(detailMessage);
		}
	}
}
