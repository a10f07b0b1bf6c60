/*
 * Serializable holder for one imported contact: name, phone, email, photo reference and a selected
 * flag. Setting the name also recomputes a list of lower-case words taken from it for matching.
 * getContact returns the phone when there is one and the email otherwise.
 */
package net.quamera.business.salon.utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ContactData implements Serializable {

    private String name;
    private String cellPhone;
    private String email;
    private String photo;
    private boolean selected;

    // List of single words from name, transformed to lower case only ASCII letters
    private List<String> nameSplitted;

    public String getName() {
        return name;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Returns the email, which may itself be null, only when the phone is null or empty.
     */
    public String getContact() {
        if (!StringUtils.isNullOrEmpty(cellPhone)) {
            return cellPhone;
        } else {
            return email;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public List<String> getNameSplitted() {
        return nameSplitted;
    }

    /**
     * Each name change rebuilds nameSplitted, so callers never set the word list directly.
     */
    public void setName(String name) {
        this.name = name;
        assignNormalizedNameSplitted();
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private void assignNormalizedNameSplitted() {
        // For a null or empty name, nameSplitted keeps whatever list it held before, which is null
        // on a fresh object.
        if (!StringUtils.isNullOrEmpty(name)) {
            // To lower case and removed all special chars with diacritics marks
            String normalizedName = StringUtils.getTextOnlyAsciiLetters(name.trim().toLowerCase());
            // For example, a filtered value of "ana  maria" collapses to "ana maria" and splits
            // into [ana, maria]; Arrays.asList returns a fixed-size list, so words cannot be added
            // or removed later.
            normalizedName = normalizedName.replaceAll(" +", " "); // removed double and more spaces
            nameSplitted = Arrays.asList(normalizedName.split(" "));
        }
    }
}
