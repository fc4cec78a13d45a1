/*
 * Keeps a set of picked Music items keyed by URL, so two items with the same URL count as one
 * pick. Each new pick is stamped with the next value of a running counter. createSortedList uses
 * that stamp to return picks in the order they were first added, while createList and removeAll
 * return them in HashMap iteration order. Removing picks never resets the counter, so stamps keep
 * rising over the object's life.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MusicPickerList implements Serializable {

    private static final long serialVersionUID = 8065377922593768812L;

    /**
     * Next order stamp; grows only when a URL not yet present is added and is never lowered.
     */
    private int mSequenceNumber = 0;

    private HashMap<String, PickerData> mMapSelection = new HashMap<String, PickerData>();

    /**
     * Pairs a picked Music with its order stamp so sorting can restore pick order.
     */
    private static class PickerData implements Serializable {
        private static final long serialVersionUID = -1786370547500531095L;
        public Music data;
        public int order;

        public PickerData(int order, Music data) {
            this.order = order;
            this.data = data;
        }
    }

    /**
     * A URL already present is ignored and keeps its first stamp: adding A, B, then A again gives
     * A=0, B=1 and leaves the counter at 2.
     */
    public void addFile(Music data) {
        if (!this.hasFile(data)) {
            PickerData pickerData = new PickerData(mSequenceNumber, data);
            mMapSelection.put(data.getUrl(), pickerData);
            mSequenceNumber++;
        }
    }

    public void addFileList(List<Music> dataList) {
        for (Music data : dataList) {
            if (!this.hasFile(data)) {
                PickerData pickerData = new PickerData(mSequenceNumber, data);
                mMapSelection.put(data.getUrl(), pickerData);
                mSequenceNumber++;
            }
        }
    }

    /**
     * Order follows HashMap iteration and is not the pick order; use createSortedList when order
     * matters.
     */
    public ArrayList<Music> createList() {
        ArrayList<Music> list = new ArrayList<Music>(mMapSelection.size());

        Iterator<Entry<String, PickerData>> it = mMapSelection.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, PickerData> entry = (Map.Entry<String, PickerData>) it
                    .next();
            Music data = entry.getValue().data;
            list.add(data);
        }

        return list;
    }

    /**
     * Sorts by ascending stamp. Example: A(0), B(1), C(2); after removing A and adding it again, A
     * gets 3, so the result is B, C, A.
     */
    public ArrayList<Music> createSortedList() {

        List<Entry<String, PickerData>> entryList = new ArrayList<Entry<String, PickerData>>(mMapSelection.entrySet());

        Collections.sort(entryList, new Comparator<Entry<String, PickerData>>() {
            @Override
            public int compare(Entry<String, PickerData> e1, Entry<String, PickerData> e2) {
                return Integer.valueOf(e1.getValue().order).compareTo(e2.getValue().order);
            }
        });

        ArrayList<Music> dataList = new ArrayList<Music>(mMapSelection.size());

        for (Entry<String, PickerData> entry : entryList) {
            Music data = entry.getValue().data;
            dataList.add(data);
        }

        return dataList;
    }

    public int getSelectedCount() {
        return mMapSelection.size();
    }

    public boolean hasFile(Music data) {
        return mMapSelection.containsKey(data.getUrl());
    }

    /**
     * Copies the picks out before clearing the map, so the caller receives what was selected; the
     * counter is left as it is.
     */
    public List<Music> removeAll() {

        ArrayList<Music> dataList = new ArrayList<Music>();

        Iterator<Entry<String, PickerData>> it = mMapSelection.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, PickerData> entry = (Map.Entry<String, PickerData>) it.next();
            Music data = entry.getValue().data;
            dataList.add(data);
        }

        mMapSelection.clear();

        return dataList;
    }

    public void removeFile(Music data) {
        if (this.hasFile(data)) {
            mMapSelection.remove(data.getUrl());
        }
    }

}
