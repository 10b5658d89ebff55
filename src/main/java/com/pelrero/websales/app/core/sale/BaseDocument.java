/*
 * Abstract base holding the header fields that documents share, such as id, type, number, date,
 * amount, flags, contractor and comment. The fields are protected so subclasses can fill them.
 * Only the contractor and the comment have setters. showDocument decides how a document opens: a
 * marked document is refused, and otherwise the type code selects a detail screen or an error
 * message.
 */
package com.pelrero.websales.app.core.sale;

import android.os.Parcelable;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.Contractor;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.document.InventoryDocumentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;

import java.util.Date;

public abstract class BaseDocument implements Parcelable {
    protected String _docId;
    protected DocumentType _docType;
    protected String _docTypeName;
    protected String _number;
    protected Date _date;
    protected String _branchName;
    protected float _amount;
    protected String _createdUserName;
    protected String _updatedUserName;
    protected boolean _isPosted;
    /**
     * A marked document can never be opened; showDocument checks this flag before anything else.
     */
    protected boolean _isMarked;
    protected boolean _isReserve;
    protected Contractor _contractor;
    protected String _comment;
    protected String _stateInfo;

    public String getDocId() {
        return _docId;
    }

    public DocumentType getDocType() {
        return _docType;
    }

    public String getDocTypeName() {
        return _docTypeName;
    }

    public String getNumber() {
        return _number;
    }

    public Date getDate() {
        return _date;
    }

    public String getBranchName() {
        return _branchName;
    }

    public float getAmount() {
        return _amount;
    }

    public String getCreatedUserName() {
        return _createdUserName;
    }

    public String getUpdatedUserName() {
        return _updatedUserName;
    }

    public boolean isPosted() {
        return _isPosted;
    }

    public boolean isMarked() {
        return _isMarked;
    }

    public boolean isReserve() {
        return _isReserve;
    }

    public Contractor getContractor() {
        return _contractor;
    }

    public void setContractor(Contractor contractor) {
        _contractor = contractor;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        this._comment = comment;
    }

    public String getStateInfo() {
        return _stateInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getDocType() must be non-null here, because its code drives the switch. Both screens are
     * opened with REPLACE_WITH_BACKSTACK, so the back button returns to the calling fragment.
     */
    public void showDocument(BaseFragment frg) {
        if (isMarked()) {
            Toast.makeText(frg.getActivity(), R.string.view_document_marked_forbid,
                    Toast.LENGTH_SHORT).show();
        } else {
            switch (getDocType().getCode()) {
                // These literals match the DocumentType codes for INVOICE, MARKDOWN,
                // BASKET_INVOICE and BASKET_MARKDOWN, and all four share the detail view. If a
                // code changes in DocumentType, it must be changed here as well.
                case 130:
                case 133:
                case 10130:
                case 10133:
                    frg.interact(
                            FragmentAction.REPLACE_WITH_BACKSTACK,
                            ViewDocumentFragment.newInstance(getDocId(), getDocType()),
                            ViewDocumentFragment.TAG);
                    break;
                // 161 is the INVENTORY code, which gets its own screen and is opened by id alone.
                case 161:
                    frg.interact(
                            FragmentAction.REPLACE_WITH_BACKSTACK,
                            InventoryDocumentFragment.newInstance(getDocId()),
                            InventoryDocumentFragment.TAG);
                    break;
                default:
                    Toast.makeText(
                            frg.getActivity(),
                            R.string.view_document_blocking_show,
                            Toast.LENGTH_SHORT).show();
            }
        }
    }
}
