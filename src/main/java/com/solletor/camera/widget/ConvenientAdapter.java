/*
 * Holds a RecyclerView adapter's item list and the changes made to it, each followed by the
 * matching RecyclerView notify call. Subclasses supply view types, holders and binding, and use
 * getItem, getDataCount, inflate and getContext. Single-item inserts and removals send item-level
 * notifications, with positions passed through getItemPosition. Whole-list setups and multi-item
 * changes send notifyDataSetChanged.
 */
package com.solletor.camera.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletor.camera.tools.EmptyTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的Adapter实现
 */
public abstract class ConvenientAdapter<D> extends RecyclerView.Adapter<ConvenientAdapter.ConvenientHolder> {

    private LayoutInflater inflater;
    /**
     * Owned by the adapter and only ever assigned a new ArrayList; callers' lists are copied in
     * element by element through addAll, not kept.
     */
    private List<D> adapterData;
    private Context context;

    public ConvenientAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        adapterData = new ArrayList<>();
    }

    /**更新单个数据*/
    public void setupItem(D data){
        adapterData.clear();
        // A null item leaves the list empty, but the full refresh still runs.
        if(data != null)
            adapterData.add(data);
        notifyDataSetChanged();
    }

    /**更新集合数据*/
    public void setupData(List<D> datas){
        adapterData.clear();
        if(!EmptyTool.acquire().isListEmpty(datas))
            adapterData.addAll(datas);
        notifyDataSetChanged();
    }

    /**末尾插入一个数据*/
    public void insertItem(D itemData){
        insertItem(adapterData.size(), itemData);
    }

    /**单个数据插入*/
    public void insertItem(int index, D indexData){
        if(indexData != null){
            // The index must be between 0 and the current size, or ArrayList throws
            // IndexOutOfBoundsException; a null item is ignored and no notification is sent.
            adapterData.add(index, indexData);
            notifyItemInserted(getItemPosition(index));
        }
    }

    /**末尾处插入集合数据*/
    public void insertData(List<D> datas){
        if(!EmptyTool.acquire().isListEmpty(datas)){
            adapterData.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**指定位置插入集合数据*/
    public void insertData(int index, List<D> datas){
        if(!EmptyTool.acquire().isListEmpty(datas)){
            adapterData.addAll(index, datas);
            notifyDataSetChanged();
        }
    }

    /**移除单个数据*/
    public D removeItem(int index){
        // ArrayList throws for an index outside the list; a stored null element is still removed,
        // but no notification is sent for it.
        D removeD = adapterData.remove(index);
        if(removeD != null)
            notifyItemRemoved(getItemPosition(index));
        return removeD;
    }

    /**移除单个数据*/
    public void removeItem(D item){
        if(item != null){
            // indexOf matches by equals, so only the first equal element is removed.
            int index = adapterData.indexOf(item);
            if(index != -1){
                adapterData.remove(index);
                notifyItemRemoved(getItemPosition(index));
            }
        }
    }

    /**移除集体数据*/
    public void removeData(List<D> datas){
        // Removes every element equal to any element of datas; the refresh is sent only if
        // something was removed.
        boolean isDelete = adapterData.removeAll(datas);
        if(isDelete)
            notifyDataSetChanged();
    }

    /**拿到一个Item数据*/
    public D getItem(int index){
        return adapterData.get(index);
    }

    /**拿到适配器数据的数量*/
    public int getDataCount(){
        return adapterData.size();
    }

    /**拿到真实在列表中的位置*/
    public int getItemPosition(int position){
        // Maps a data index to the position passed to notifyItemInserted and notifyItemRemoved;
        // here it is the identity, so data index 3 notifies position 3.
        return position;
    }

    /**返回adapter是否为空数据*/
    public boolean isDataEmpty(){
        return adapterData.isEmpty();
    }

    protected View inflate(int layout, ViewGroup parent, boolean attachToRoot){
        return inflater.inflate(layout, parent, attachToRoot);
    }

    protected Context getContext(){
        return context;
    }

    /**
     * Holder that carries one object of type T alongside its item view, stored with set and read
     * with get; T is independent of the adapter's D.
     */
    public static class ConvenientHolder<T> extends RecyclerView.ViewHolder{
        private T wrapper;
        public ConvenientHolder(View itemView) {
            super(itemView);
        }
        public T get(){
            return wrapper;
        }
        public void set(T t){
            wrapper = t;
        }
    }
}
