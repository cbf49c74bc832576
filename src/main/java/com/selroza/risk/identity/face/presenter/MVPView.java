/*
 * Lets presenters reach the screen's Context, which ThumbnailPresenter needs to send its reports.
 */
package com.selroza.risk.identity.face.presenter;

import android.content.Context;

public interface MVPView {
    Context getMVPContext();
}
