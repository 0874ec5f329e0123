/*
 * Holds typed references to the views of the login screen layout, so callers can reach them
 * without repeated lookups. Every instance comes from bind. The two inflate methods build
 * R.layout.activity_login and pass its root to bind, which finds each required child by resource
 * ID. Only when all eighteen are found does it call the private constructor with them. After that,
 * every reference is final and fixed for the life of the binding.
 */
package com.github.bravavio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.bravavio.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The root view, returned by getRoot. bind casts the view it is given to ScrollView, so the
   * layout's top element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton advancedSettings;

  @NonNull
  public final MaterialButton checkurl;

  @NonNull
  public final CircularProgressIndicator checkurlProgress;

  /**
   * A ConstraintLayout Group, which controls the visibility of the views it references by ID
   * rather than holding them as children.
   */
  @NonNull
  public final Group credentialGroup;

  @NonNull
  public final ImageView bravavioLogoImage;

  @NonNull
  public final TextInputLayout bravavioUrl;

  @NonNull
  public final TextInputEditText bravavioUrlEditext;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final CircularProgressIndicator loginProgress;

  @NonNull
  public final TextView loginSeparator;

  @NonNull
  public final Group oidcGroup;

  @NonNull
  public final MaterialButton oidcLogin;

  @NonNull
  public final CircularProgressIndicator oidcLoginProgress;

  @NonNull
  public final MaterialButton openLogs;

  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final TextInputEditText passwordEditext;

  @NonNull
  public final TextInputLayout username;

  @NonNull
  public final TextInputEditText usernameEditext;

  /**
   * Private, so instances come only from bind, which passes only non-null views found in the same
   * tree.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull ImageButton advancedSettings,
      @NonNull MaterialButton checkurl, @NonNull CircularProgressIndicator checkurlProgress,
      @NonNull Group credentialGroup, @NonNull ImageView bravavioLogoImage,
      @NonNull TextInputLayout bravavioUrl, @NonNull TextInputEditText bravavioUrlEditext,
      @NonNull MaterialButton login, @NonNull CircularProgressIndicator loginProgress,
      @NonNull TextView loginSeparator, @NonNull Group oidcGroup, @NonNull MaterialButton oidcLogin,
      @NonNull CircularProgressIndicator oidcLoginProgress, @NonNull MaterialButton openLogs,
      @NonNull TextInputLayout password, @NonNull TextInputEditText passwordEditext,
      @NonNull TextInputLayout username, @NonNull TextInputEditText usernameEditext) {
    this.rootView = rootView;
    this.advancedSettings = advancedSettings;
    this.checkurl = checkurl;
    this.checkurlProgress = checkurlProgress;
    this.credentialGroup = credentialGroup;
    this.bravavioLogoImage = bravavioLogoImage;
    this.bravavioUrl = bravavioUrl;
    this.bravavioUrlEditext = bravavioUrlEditext;
    this.login = login;
    this.loginProgress = loginProgress;
    this.loginSeparator = loginSeparator;
    this.oidcGroup = oidcGroup;
    this.oidcLogin = oidcLogin;
    this.oidcLoginProgress = oidcLoginProgress;
    this.openLogs = openLogs;
    this.password = password;
    this.passwordEditext = passwordEditext;
    this.username = username;
    this.usernameEditext = usernameEditext;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere; the caller must add it to the screen itself.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only lets the inflater create layout parameters for the root;
   * attaching is a separate addView call. If attachToParent is true, parent must be non-null,
   * because addView is called on it directly.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root itself rather than the parent, and
    // bind needs that root to search its children.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView's descendants for each required ID in a fixed order and returns a binding
   * holding all of them. The first lookup that finds nothing ends the search and leads to a
   * NullPointerException naming that ID, so a layout without one of these views fails here rather
   * than at first use.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets every failed lookup jump to the single error path after it. id is set
    // before each lookup, so after a break it still holds the ID that was not found. For example,
    // if only the login button is absent, id ends as R.id.login.
    missingId: {
      id = R.id.advanced_settings;
      ImageButton advancedSettings = ViewBindings.findChildViewById(rootView, id);
      if (advancedSettings == null) {
        break missingId;
      }

      id = R.id.checkurl;
      MaterialButton checkurl = ViewBindings.findChildViewById(rootView, id);
      if (checkurl == null) {
        break missingId;
      }

      id = R.id.checkurl_progress;
      CircularProgressIndicator checkurlProgress = ViewBindings.findChildViewById(rootView, id);
      if (checkurlProgress == null) {
        break missingId;
      }

      id = R.id.credential_group;
      Group credentialGroup = ViewBindings.findChildViewById(rootView, id);
      if (credentialGroup == null) {
        break missingId;
      }

      id = R.id.bravavio_logo_image;
      ImageView bravavioLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (bravavioLogoImage == null) {
        break missingId;
      }

      id = R.id.bravavio_url;
      TextInputLayout bravavioUrl = ViewBindings.findChildViewById(rootView, id);
      if (bravavioUrl == null) {
        break missingId;
      }

      id = R.id.bravavio_url_editext;
      TextInputEditText bravavioUrlEditext = ViewBindings.findChildViewById(rootView, id);
      if (bravavioUrlEditext == null) {
        break missingId;
      }

      id = R.id.login;
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_progress;
      CircularProgressIndicator loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.login_separator;
      TextView loginSeparator = ViewBindings.findChildViewById(rootView, id);
      if (loginSeparator == null) {
        break missingId;
      }

      id = R.id.oidc_group;
      Group oidcGroup = ViewBindings.findChildViewById(rootView, id);
      if (oidcGroup == null) {
        break missingId;
      }

      id = R.id.oidc_login;
      MaterialButton oidcLogin = ViewBindings.findChildViewById(rootView, id);
      if (oidcLogin == null) {
        break missingId;
      }

      id = R.id.oidc_login_progress;
      CircularProgressIndicator oidcLoginProgress = ViewBindings.findChildViewById(rootView, id);
      if (oidcLoginProgress == null) {
        break missingId;
      }

      id = R.id.open_logs;
      MaterialButton openLogs = ViewBindings.findChildViewById(rootView, id);
      if (openLogs == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_editext;
      TextInputEditText passwordEditext = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditext == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputLayout username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username_editext;
      TextInputEditText usernameEditext = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditext == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed; the cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, advancedSettings, checkurl,
          checkurlProgress, credentialGroup, bravavioLogoImage, bravavioUrl, bravavioUrlEditext, login,
          loginProgress, loginSeparator, oidcGroup, oidcLogin, oidcLoginProgress, openLogs,
          password, passwordEditext, username, usernameEditext);
    }
    // getResourceName turns the numeric ID into its full resource name, in the form
    // package:id/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
