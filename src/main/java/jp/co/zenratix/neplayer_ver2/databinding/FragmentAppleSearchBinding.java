/*
 * Abstract binding for the search layout. It holds a SearchView and the binding of an included
 * list layout, and it declares no bindable variables. The inflate overloads without a component
 * pass DataBindingUtil's default component to the deprecated overloads, which inflate the search
 * layout and cast the result. bind wraps an existing root view, which must carry the search
 * layout's tag.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentAppleSearchBinding extends ViewDataBinding {
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final FragmentAppleSimpleListBinding simpleList;

  protected FragmentAppleSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchView searchView, FragmentAppleSimpleListBinding simpleList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchView = searchView;
    this.simpleList = simpleList;
    // Makes the included list a child binding, so that a rebind it requests goes through this
    // binding.
    setContainedBinding(this.simpleList);
  }

  @NonNull
  public static FragmentAppleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the search layout with an explicit component and optionally attaches it to root. The
   * cast holds only if the mapper builds a FragmentAppleSearchBinding for that layout.
   */
  @NonNull
  @Deprecated
  public static FragmentAppleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentAppleSearchBinding)ViewDataBinding.inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_search, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppleSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentAppleSearchBinding)ViewDataBinding.inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_search, null, false, component);
  }

  /**
   * Uses the default component. The view must be the search layout's root, or the mapper throws
   * for a missing or different tag.
   */
  public static FragmentAppleSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAppleSearchBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentAppleSearchBinding)bind(component, view, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_search);
  }
}
