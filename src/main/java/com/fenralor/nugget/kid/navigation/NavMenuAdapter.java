/*
 * Adapts the drawer menu's item list into rows: position 0 is a header with a 40dp icon that
 * toggles the drawer, and every other row runs an action chosen by its title. The action closes
 * the drawer first and then dispatches on the exact title string. Actions open dialogs,
 * interstitials or activities, flip debug subscription flags on the user session, or, after a
 * child lock, send a support email with diagnostics. When logging is enabled, debug toggles also
 * refresh the menu's subscription state.
 */
package com.fenralor.nugget.kid.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.DiagnosticInfo;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.FreeWeekSync;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.rhymes.ChildLockDialog;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.SubscriptionType;

import java.util.Arrays;
import java.util.List;

public class NavMenuAdapter extends ArrayAdapter<NavMenuItem> {
  /**
   * Caches the icon and label lookups in the row's tag so recycled rows skip findViewById.
   */
  private static class ViewHolder {
    ImageView icon;
    TextView label;
  }

  /**
   * The same list passed to the superclass; getView reads items from this reference by position.
   */
  private List<NavMenuItem> items = null;
  private CategoryMenu menu;
  private int layoutResId;

  public NavMenuAdapter(@NonNull CategoryMenu menu, @LayoutRes int layoutResId,
      @NonNull List<NavMenuItem> items) {
    super(menu, layoutResId, items);
    this.menu = menu;
    this.layoutResId = layoutResId;
    this.items = items;

  }

  @Override
  public int getItemViewType(int position) {
    // Splitting the header into its own type, with a count of two, makes the list recycle header
    // and item rows separately. The header layout is therefore never handed back as an item row.
    return (position == 0 ? 0 : 1);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }


  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;
    int viewType = getItemViewType(position);
    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) menu.getLayoutInflater();
      int resource = layoutResId;
      // Both layouts must contain nav_item_icon and nav_item_string, because the holder looks up
      // those ids for either type.
      if (viewType == 0) {
        resource = R.layout.nav_menu_header_item;
      }
      view = inflater.inflate(resource, parent, false);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.icon = view.findViewById(R.id.nav_item_icon);
      viewHolder.label = view.findViewById(R.id.nav_item_string);
      view.setTag(viewHolder);
    }

    holder = (ViewHolder) view.getTag();
    NavMenuItem item = items.get(position);
    String title = item.getTitle();
    holder.label.setText(title);
    holder.icon.setImageResource(item.getIcon());
    // The header row is disabled and its icon is set to 40dp converted to pixels. On a display
    // with density 2.0 that gives 80 px. Only the icon responds to clicks, and it toggles the
    // drawer.
    if (position == 0) {
      view.setEnabled(false);
      float dp = 40f;
      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
          menu.getResources().getDisplayMetrics());
      holder.icon.getLayoutParams().height = (int) px;
      holder.icon.getLayoutParams().width = (int) px;
      holder.icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          menu.toggleNavDrawer();
        }
      });
    }else {
      // The listener is rebuilt from the current title on every bind, so a recycled row acts on
      // the item it now shows.
      view.setOnClickListener(createClickListener(title));
    }
    return view;
  }

  /**
   * Dispatches on the exact title text, so an item's title must match a case label character for
   * character. A title that matches no case only closes the drawer. A null title throws at the
   * switch.
   */
  private View.OnClickListener createClickListener(final String title) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Fetched once per click; the debug cases below flip a flag on it and toast the flag's new
        // value.
        SubscriptionManager checker = AppManager.getInstance().getUserSession();

        menu.toggleNavDrawer();
        switch (title) {
          case "feedback":
            menu.showFeedbackDialog(true);
            break;
          case "get free weeks":
            FreeWeekSync.requestFreeWeeks();

            menu.maybeShowInterstitial();
            break;
          case "purchase":
            menu.showInterstitial(SubscriptionType.DEFAULT);
            break;
          case "invite friends":
            menu.maybeShowInterstitial();
            break;
          case "override purcha":
            checker.toggleDebugMode();
            Toast.makeText(menu, "Purchase Override " + AppManager.getInstance().getUserSession().isDebugMode()+
              ": Premium Country " + AppManager.getInstance().getUserSession().isRestrictedCountry(), Toast
                .LENGTH_LONG).show();
            break;
          case "set country":
            checker.toggleCountryOverride();
            Toast.makeText(menu, "Country " + Prefs.getUserCountry() +
              " Premium:" + checker.isRestrictedCountry(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle mo subscrib":
            checker.toggleDebugMonthlySub();
            Toast.makeText(menu, "Debug Subscribed active " + checker.isPlan3(), Toast
                .LENGTH_SHORT).show();
            break;
          case "toggle 1 year":
            checker.toggleDebugYearlySub();
            Toast.makeText(menu, "Debug 1 year subscribed active " + checker.isYearlySub(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle 1 year disc":
            checker.toggleDebugYearlyDiscounted();
            Toast.makeText(menu, "Debug 1 year Discounted active " + checker.isYearlyDiscounted(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle 1 mon disc":
            checker.toggleDebugSubscription();
            Toast.makeText(menu, "Debug 1 month Discounted active " + checker.isMonthlySub(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle 6 mon":
            checker.toggleDebugSixMonth();
            Toast.makeText(menu, "Debug 6 month sub active " + checker.isSixMonthSub(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle free user":
            checker.toggleDebugReferral();
            Toast.makeText(menu, "Debug is free user " + checker.isReferral(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle free trial":
            checker.toggleDebugTrial();
            Toast.makeText(menu, "Debug is free trial running " + checker.isTrial(),
                Toast.LENGTH_SHORT).show();
            break;
          case "toggled timed buy":
            checker.toggleDebugTimedBuy();
            Toast.makeText(menu, "Debug timed buy enabled " + checker.isTimedPurchase(),
              Toast.LENGTH_SHORT).show();
            break;
          case "toggle eng learn":
            checker.toggleDebugLearnEnglish();
            Toast.makeText(menu, "Debug Learn English active " + checker.isLearnEnglish(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle purchase":
            checker.toggleDebugBuyOnce();
            Toast.makeText(menu, "Debug Buy Once active " + checker.isBuyOncePlan2(), Toast.LENGTH_SHORT).show();
            break;
          case "toggle buy disc":
            checker.toggleDebugBuyOncePack();
            Toast.makeText(menu, "Debug Discounted Buy Once active " + checker.isBuyOncePack(), Toast.LENGTH_SHORT).show();
            break;
          case "learn by topics":
            menu.startActivity(
                CategoryMenu.createCategoryIntent(menu, Category.MODULES.getCategoryStr()));
            break;
          case "sub with discount":
            menu.showInterstitial(SubscriptionType.DISCOUNTED_BUY_ONCE);
            break;
          case "contact us":
            ChildLockDialog childLock = new ChildLockDialog(menu);
            // The email is built only after the child lock is passed, and its subject carries the
            // school user UUID as a reference.
            childLock.showChildLock("Contact Us", new ChildLockDialog.UnlockListener() {
              @Override
              public void onUnlocked() {
                //Send to email.
                String emailAddress = "support@company.example";
                String[] emails = new String[1];
                emails[0] = emailAddress;
                String title = "Reference: " + Prefs.getSchoolUserUuid();
                sendFeedbackEmail(emails, title);
              }
            });
            break;
          case "for parents":
            ContentHelper.openParentBook((Activity) menu);
            break;
          case "show ad":
            break;
          case "load ad":
              break;

        }

        if (ContentHelper.isLoggingEnabled()) {
          // Lists exactly the thirteen toggle titles handled above. When logging is enabled, the
          // menu reloads its subscription state after any of them.
          List<String> refresh = Arrays.asList("override purcha", "toggle purchase",
              "toggle buy disc", "set country",
              "toggle mo subscrib", "toggle 1 year", "toggle 1 year disc", "toggle 1 mon disc",
              "toggle 6 mon", "toggle eng learn",
              "toggle free trial", "toggle free user", "toggled timed buy");
          if (refresh.contains(title)) {
            menu.refreshSubscriptionState();
          }
        }
      }
    };
  }


  /**
   * Sends an ACTION_SEND email and pins it to a Gmail activity when one is installed. Otherwise it
   * leaves the system to resolve the intent.
   */
  private void sendFeedbackEmail(String[] emails, String title) {
    //Targets Gmail directly when it is installed.
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("*/*");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    emailIntent.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody());
    final PackageManager pm = menu.getPackageManager();
    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
    ResolveInfo best = null;
    // A match is a package name ending in ".gm" or an activity name containing "gmail". The loop
    // keeps the last match, so with two matching activities the later one in the query result
    // wins.
    for (final ResolveInfo info : matches)
      if (info.activityInfo.packageName.endsWith(".gm") ||
          info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
    if (best != null)
      emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

    // When no activity can handle the intent, nothing is started and the user sees no message.
    // Without this check startActivity would throw.
    if (emailIntent.resolveActivity(menu.getPackageManager()) != null) {
      menu.startActivity(emailIntent);
    }

  }

  private String buildFeedbackBody() {
    StringBuilder body = new StringBuilder();
    // Puts the diagnostics first and then a prompt asking the user to describe the problem.
    body.append(DiagnosticInfo.buildDiagnostics());
    body.append("\nPlease describe the problem you are facing.\n\n");

    return body.toString();
  }
}
