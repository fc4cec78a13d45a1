/*
 * Binds a layout whose root LinearLayout holds a SearchView and an included simple-list layout,
 * and hands those views to the base binding's fields. The included list binding is the one
 * observed local field, with id 0. When it reports a change, onChangeSimpleList sets a dirty bit.
 * Each rebind pass clears the flags and then runs the nested binding's own pass. Invalidation, the
 * pending-bindings check and the lifecycle owner are all passed on to the included list, so the
 * outer binding and the list stay in step.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class FragmentAppleSearchBindingImpl extends FragmentAppleSearchBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size of 3 matches the three binding slots. Index 0, the root, includes
        // fragment_apple_simple_list and places its binding in slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"fragment_apple_simple_list"},
            new int[] {1},
            new int[] {jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_simple_list});
        sViewsWithIds = new android.util.SparseIntArray();
        // The SearchView goes into slot 2, after the root in slot 0 and the included list in slot
        // 1.
        sViewsWithIds.put(jp.co.zenratix.neplayer_ver2.R.id.searchView, 2);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAppleSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a three-element array: slot 0 is the root
        // LinearLayout, slot 1 the included list binding and slot 2 the SearchView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentAppleSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 covers only the included list, which onFieldChange knows as
        // id 0; the casts rely on the slot order set up in the static block.
        super(bindingComponent, root, 1
            , (android.widget.SearchView) bindings[2]
            , (jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the root LinearLayout that mapBindings used to find it, before
        // setRootTag attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the invalidate-all bit 0x2 replaces any pending
                // simpleList bit 0x1.
                mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated as well, so both bindings rebind on the next pass.
        simpleList.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even when this binding's own flags are clear, unfinished work in the included list still
        // counts as pending.
        if (simpleList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, yet every id is reported as set and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        simpleList.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field id 0 is the included simpleList binding, as sized by the
                // constructor's local field count of 1.
                return onChangeSimpleList((jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSimpleList(jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding SimpleList, int fieldId) {
        // 0 means that all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets bit 0x1 for simpleList. Any other field id changes nothing and returns
                    // false.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags under the lock, so a change that arrives during the pass
            // sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The layout has no expressions of its own, so the only work is running the included list
        // binding's pending bindings.
        executeBindingsOn(simpleList);
    }
    // dirty flags: 0x1L simpleList, 0x2L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
