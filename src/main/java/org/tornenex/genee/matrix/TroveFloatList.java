/*
 * Adapts a Trove TFloatArrayList to the FloatList interface; values can be appended with add. The
 * list can also wrap an existing Trove list, which it then shares with the caller.
 */
package org.tornenex.genee.matrix;

import gnu.trove.list.array.TFloatArrayList;

public class TroveFloatList implements FloatList {
    private TFloatArrayList list;

    public TroveFloatList(){
        list = new TFloatArrayList();
    }

    public TroveFloatList(TFloatArrayList list){
        this.list = list;
    }

    public void add(float value){
        list.add(value);
    }

    public float getValue(int index) {
        // getQuick skips Trove's range check against size(), so callers must keep index below
        // size().
        return list.getQuick(index);
    }

    public void setValue(int index, float value) {
        list.setQuick(index, value);
    }

    public int size() {
        return list.size();
    }


}
