/*
 * Shows a menu as a list, with MenuAdapter feeding an ExpandedMenuView, and opens submenus as
 * alert dialogs. initForMenu stores the menu and refreshes the adapter. An item click maps the
 * list position to an item through the adapter and runs it on the menu, so both fields must be set
 * first. A submenu gets its own nested MenuListPresenter whose callback is a MenuDialogHelper,
 * which also handles the dialog's clicks and dismissal. Close and open events are forwarded to
 * this presenter's callback when one is set.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class MenuListPresenter implements MenuPresenter, AdapterView.OnItemClickListener {
    public MenuAdapter adapter;
    public MenuCallback callback;
    public Context context;
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public ExpandedMenuView menuView;

    public MenuListPresenter(ContextWrapper context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        MenuCallback callback = this.callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean flagActionItems(MenuItemImpl item) {
        // Never marks items as action items.
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuItemImpl item) {
        // Never expands action views.
        return false;
    }

    @Override
    public void updateMenuView() {
        MenuAdapter myAdapter = this.adapter;
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCallback(MenuCallback cb) {
        throw null;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        // The context is replaced only when one is already set. The inflater is rebuilt only when
        // it is missing.
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        this.menu = menu;
        MenuAdapter myAdapter = this.adapter;
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // A submenu with no visible items opens no dialog and reports false.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }

        MenuDialogHelper helper = new MenuDialogHelper();
        helper.subMenu = subMenu;

        Context subMenuContext = subMenu.context;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(subMenuContext);
        AlertParams p = (AlertParams) dialogBuilder.params;
        // The nested presenter uses the dialog builder's context. Its callback is the helper, so
        // close events from the nested list go there.
        helper.presenter = new MenuListPresenter(p.context);
        helper.presenter.callback = helper;

        subMenu.addMenuPresenter(helper.presenter, subMenuContext);

        // If registering with the submenu did not create an adapter, one is created here and kept
        // on the nested presenter.
        MenuAdapter adapter = helper.presenter.adapter;
        if (adapter == null) {
            adapter = new MenuAdapter(helper.presenter);
            helper.presenter.adapter = adapter;
        }
        p.adapter = adapter;
        p.onItemClickListener = helper;

        // A header view takes precedence; the title and icon are used only when there is none.
        View headerView = subMenu.headerView;
        if (headerView != null) {
            p.view = headerView;
        } else {
            p.title = subMenu.headerTitle;
            p.icon = subMenu.headerIcon;
        }

        p.onClickListener = helper;

        AlertDialog dialog = dialogBuilder.create();
        helper.dialog = dialog;
        dialog.setOnDismissListener(helper);

        // The window attributes are changed before show() is called.
        WindowManager.LayoutParams lp = helper.dialog.getWindow().getAttributes();
        lp.type = 1003;
        lp.flags |= 0x20000;
        helper.dialog.show();

        // The callback learns of the submenu only after the dialog is showing.
        MenuCallback callback = this.callback;
        if (callback != null) {
            callback.onOpenSubMenu(subMenu);
        }

        return true;
    }

    @Override
    public boolean onCloseSubMenu() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position is turned into an item by the adapter and performed on the menu with flags
        // 0.
        menu.performItemAction(adapter.getItem(position), this, 0);
    }
}
