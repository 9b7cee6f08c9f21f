package ixrovia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import teldara.Ixe;
import teldara.IxeFile;

import ralneno.FileRow;
import ralneno.FileTable;
import ralneno.FilterView;

/**
 * Contains the criterias used to filter the files of a table.
 * 
 */
public class Criteria {
    /** The elements that contains the data to update. **/
    public final FilterView view;
    /** True while the criterias are being regenerated. **/
    public boolean lock = false;
    /**
     * The filter list of this table is refilled on each regeneration, one entry per row.
     */
    private FileTable table;
    
    /** A criteria is changed and it is currently filtering. **/
    public boolean is_filtering = false;
    /** The thread that fills the filter list, null before the first regeneration. **/
    private Thread worker = null;
    
    // Items that can be checked.
    private String token_name_regex = "";
    /** Minimum length of file name, disabled if negative. **/
    private int token_name_length_min = -1;
    /** Maximum length of file name, disabled if negative. **/
    private int token_name_length_max = -1;
    /** Minimum width in pixel of the image, disabled if negative. **/
    private int token_image_width_min = -1;
    /** Maximum width in pixel of the image, disabled if negative. **/
    private int token_image_width_max = -1;
    /** Minimum height in pixel of the image, disabled if negative. **/
    private int token_image_height_min = -1;
    /** Maximum height in pixel of the image, disabled if negative. **/
    private int token_image_height_max = -1;
    
    /**
     * Required similarity to the reference image in percent; 0 or less disables the check.
     */
    private int token_image_similarity = 0;
    
    
    /**
     * Empty disables text similarity scoring.
     */
    private String text_reference = "";
    private String token_text_str = "";
    /** Minimum length of the text, disabled if negative. **/
    private int token_text_length_min = -1;
    /** Maximum length of the text, disabled if negative. **/
    private int token_text_length_max = -1;
    
    
    /**
     * Required similarity to the reference text in percent; 0 or less disables the check.
     */
    private int token_text_similarity = 0;
    
    /**
     * Compared by identity in must_update, so changing the pixels of the same object does not
     * trigger regeneration.
     */
    private BufferedImage image_reference = null;
    /** Channel values of the reference image. **/
    private float reference_k[][][] = null;
    
    /** 0 = Any, 1 = Text, 2 = Image, 3 = Others. **/
    private int token_file_type = 0;
    /** 0 = Any, 1 = Red, 2 = Green, 3 = Blue. **/
    private int token_image_color = 0;
    /** 0 = Any, 1 = Light, 2 = Dark. **/
    private int token_image_lum = 0;
    
    /** Per-character count differences between two texts (ASCII only). **/
    private int text_diff[] = new int[128];
    
    /**
     * Create a new comparator for the matching elements.
     * @param table the table that will be filtered.
     */
    public Criteria(FilterView view, FileTable table) {
        this.view = view;
        this.table = table;
    }
 
    /**
     * Check if the filter must be partially or completely regenerated.
     * If parameter image_reference is suitable (not null), its content must not change.
     * @param token_name_str the models the file name must apply.
     * @param token_name_length_min minimum length of character total, disabled if negative.
     * @param token_name_length_max maximum length of character total, disabled if negative.
     * @param token_file_type indexed type of the file to check (0 = any, 1 = text, 2 = image, 3 = others).
     * @param text_reference the content to refer (empty = disabled).
     * @param token_text_str the text content the file must contains.
     * @param token_text_length_min minimum length of character in a text file, disabled if negative.
     * @param token_text_length_max maximum length of character in a text file, disabled if negative.
     * @param token_image_width_min minimum width in pixel of the image, disabled if negative.
     * @param token_image_width_max maximum width in pixel of the image, disabled if negative.
     * @param token_image_height_min minimum height in pixel of the image, disabled if negative.
     * @param token_image_height_max maximum height in pixel of the image, disabled if negative.
     * @param token_image_color color to match (0 = any, 1 = red, 2 = green, 3 = blue).
     * @param token_image_lum luminance to match (0 = any, 1 = light, 2 = dark).
     * @param image_reference the file to refer (null = disabled).
     * @return if must be regenerated.
     */
    public boolean must_update(
        String token_name_str, 
        int token_name_length_min, 
        int token_name_length_max, 
        int token_file_type, 
        String token_text_str,
        int token_text_length_min, 
        int token_text_length_max, 
        int token_text_similarity,
        int token_image_width_min, 
        int token_image_width_max, 
        int token_image_height_min, 
        int token_image_height_max, 
        int token_image_color, 
        int token_image_lum,
        int token_image_similarity, 
        String text_reference, 
        BufferedImage image_reference)
    {
        // Strings are compared by content, but the image only by reference.
        return !this.token_name_regex.equals(token_name_str)
            ||!this.text_reference.equals(text_reference)
            ||!this.token_text_str.equals(token_text_str)
            || this.token_name_length_min != token_name_length_min
            || this.token_name_length_max != token_name_length_max
            || this.token_image_width_min != token_image_width_min
            || this.token_image_width_max != token_image_width_max
            || this.token_image_height_min != token_image_height_min
            || this.token_image_height_max != token_image_height_max
            || this.token_text_length_min != token_text_length_min
            || this.token_text_length_max != token_text_length_max
            || this.token_image_similarity != token_image_similarity
            || this.token_text_similarity != token_text_similarity
            || this.image_reference != image_reference
            || this.token_file_type != token_file_type
            || this.token_image_color != token_image_color
            || this.token_image_lum != token_image_lum
        ;
    }
    
    /**
     * Generate the filter again.
     * @param token_name_str the models the file name must apply.
     * @param token_name_length_min minimum length of file name, disabled if negative.
     * @param token_name_length_max maximum length of file name, disabled if negative.
     * @param token_file_type indexed type of the file to check (0 = any, 1 = text, 2 = image, 3 = others).
     * @param text_reference the content to refer (empty = disabled).
     * @param token_text_str the text content the file must contains.
     * @param token_text_length_min minimum length of character in a text file, disabled if negative (file must also be detected as a text file).
     * @param token_text_length_max maximum length of character in a text file, disabled if negative (file must also be detected as a text file).
     * @param token_image_width_min minimum width in pixel of the image, disabled if negative.
     * @param token_image_width_max maximum width in pixel of the image, disabled if negative.
     * @param token_image_height_min minimum height in pixel of the image, disabled if negative.
     * @param token_image_height_max maximum height in pixel of the image, disabled if negative.
     * @param image_reference the file to refer (null = disabled).
     */
    public void gen(
            String token_name_str, 
            int token_name_length_min, 
            int token_name_length_max, 
            int token_file_type, 
            String token_text_str,
            int token_text_length_min, 
            int token_text_length_max, 
            int token_text_similarity,
            int token_image_width_min, 
            int token_image_width_max, 
            int token_image_height_min, 
            int token_image_height_max, 
            int token_image_color, 
            int token_image_lum,
            int token_image_similarity, 
            String text_reference, 
            BufferedImage image_reference)
    {
        // The lock covers only the field updates and the thread start; filtering goes on after it
        // is cleared and is tracked by is_filtering.
        lock = true;
        
        this.token_name_regex = token_name_str;
        this.text_reference = text_reference;
        this.token_text_str = token_text_str;
        this.token_name_length_min = token_name_length_min;
        this.token_name_length_max = token_name_length_max;
        this.token_image_width_min = token_image_width_min;
        this.token_image_width_max = token_image_width_max;
        this.token_image_height_min = token_image_height_min;
        this.token_image_height_max = token_image_height_max;
        this.token_text_length_min = token_text_length_min;
        this.token_text_length_max = token_text_length_max;
        
        this.token_image_similarity = token_image_similarity;
        this.token_text_similarity = token_text_similarity;
        this.image_reference = image_reference;
        // Rebuilt on every regeneration so image_similarity always reads channels of the current
        // reference; null when there is no reference.
        this.reference_k = load_image(image_reference);
        
        this.token_file_type = token_file_type;
        this.token_image_color = token_image_color;
        this.token_image_lum = token_image_lum;
        
        // A worker still running was told to stop by clearing is_filtering; it is waited for, so
        // only one thread fills the list.
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {}
        }
        is_filtering = true;
        // Cleared before the worker adds one result per row in get_data order, so entry i belongs
        // to row i.
        table.filter.clear();
        
        worker = new Thread() {
            @Override
            public void run() {
                // With the filter enabled, the table is resorted after every row, so the view
                // follows the partial result at the cost of one sort per row. The sort runs on the
                // event thread, where the table's own sorts run, so two sorts never overlap.
                for (FileRow fr : table.get_data()) {
                    table.filter.add(valid(fr));
                    if (table.enabled_filter) {
                        SwingUtilities.invokeLater(table::refresh);
                    }
                    // Clearing is_filtering elsewhere ends the loop early, leaving fewer entries
                    // than rows.
                    if (!is_filtering) break;
                }
                is_filtering = false;
            }
        };
        worker.start();
        
        lock = false;
    }
    
    /**
     * Return if the given row must be displayed in the final result.
     * @param fr the row to check.
     * @return if it is valid.
     */
    public boolean valid(FileRow fr) {
        if (fr == null || !valid_file(fr)) return false;
        
        // 0 = text, 1 = image.
        switch(fr.get_type()) {
            case 0:
                return valid_text(fr);
            case 1:
                return valid_image(fr);
        }
        return true;
    }
    
    /**
     * Check all the basic file criterias valid whatever the filetype it is.
     * @param fr the row to check.
     * @return if it is valid.
     */
    private boolean valid_file(FileRow fr) {
        if (fr == null || fr.get_file() == null) return false;
        File file = fr.get_file();
        
        String name = file.getName();

        // Directories and unreadable or vanished files are dropped before any content is loaded.
        if (!file.isFile() || !file.exists() || file.isDirectory() || !file.canRead()) return false;
        
        if (!check_regex(token_name_regex, name)) return false;
        if (!check_range(name.length(), token_name_length_min, token_name_length_max)) return false;
        // Criterion 1 to 3 maps to row type 0 to 2. Math.abs turns -1 into 1, while
        // Integer.MIN_VALUE stays negative under abs, so such a row passes only with criterion 0.
        if (token_file_type != 0 && token_file_type-1 != Math.abs(fr.get_type())) return false;
        
        return true;
    }
    
    /**
     * If it is a text file, get informations then check their validity.
     * @param fr the row to check.
     * @return if it is valid.
     */
    private boolean valid_text(FileRow fr) {
        String text;
        // A new reference score is computed only when a reference text is set and the row asks for
        // it.
        boolean refer = (!text_reference.isEmpty() && fr.must_change_reference());
        // The file is read only when it was never scanned, needs a new score, or a content pattern
        // must be tested; otherwise the cached values are used.
        if (!fr.is_scanned() || refer || !token_text_str.isEmpty()) {
            try {
                text = IxeFile.load_text(fr.get_file());
            } catch (Exception e) {
                // The file can't be read as text.
                fr.set_type(Integer.MIN_VALUE);
                return false;
            }
        
            if (!fr.is_scanned()) {
                fr.set_scanned(text.length(),0,0,0,0);
            }
            if (refer) {
                fr.set_ref_score(text_similarity(text_reference, text));
            }
            if (!token_text_str.isEmpty()) {
                // Each run of line breaks becomes an alternation: "a\n\nb" tests a|b, so finding
                // any one line accepts the file.
                if (!check_regex(token_text_str.replaceAll("\n+", "|"), text)) return false;
            }
        
        }
            // Uses the cached length, so the check applies even when the file was not read again.
            if (!check_range(fr.get_text_length(), token_text_length_min,token_text_length_max)) return false;    
        // Needs reference to compare.
        if (text_reference.isEmpty() || token_text_similarity <= 0) return true;
        
        // Compare with the previous text reference.
        if (token_text_similarity/ 100.0f > fr.get_ref_score()) return false;

        return true;
    }
    
    /**
     * If it is an image file, get informations then check their validity.
     * @param fr the row to check.
     * @return if it is valid.
     */
    private boolean valid_image(FileRow fr) {
        boolean refer = (image_reference != null && fr.must_change_reference());
        if (!fr.is_scanned() || refer) {
            BufferedImage image;
            try {
                // No reader for the content gives null, which is taken as a failed read.
                image = Objects.requireNonNull(ImageIO.read(fr.get_file()));
            } catch (Exception e) {
                // The file can't be read as an image.
                fr.set_type(-1);
                return false;
            }
            float image_k[][][] = load_image(image);
            if (!fr.is_scanned()) {
                // Colour and luminance are computed once here and cached with the size.
                fr.set_scanned(0,image.getWidth(),image.getHeight(), col(image_k), lum(image_k));
            }
            if (refer) {
                fr.set_ref_score(image_similarity(image_k));
            }
        }
        
        if (!check_range(fr.get_img_width(), token_image_width_min, token_image_width_max)) return false;
        if (!check_range(fr.get_img_height(), token_image_height_min, token_image_height_max)) return false;
        
        // Criteria 1 to 3 match col results 0 to 2, and -1 from col matches none. Luminance 1 to 2
        // matches lum 0 to 1.
        if (token_image_color != 0 && fr.get_img_col() != token_image_color-1) return false;
        if (token_image_lum != 0 && fr.get_img_lum() != token_image_lum-1) return false;
        
        
        // Needs reference to compare.
        if (image_reference == null || token_image_similarity <= 0) return true;
        
        // Compare with the previous image reference.
        if (token_image_similarity/100.0f > fr.get_ref_score()) return false;
        
        return true;
    }
    
    /**
     * Returns 1 (dark) when the mean channel value is below 0.5: a mean of 0.4 sums to a negative
     * value and gives 1.
     */
    private int lum(float k[][][]) {
        float lum = 0;
        for (int i = 0; i < k.length; i++) {
            for (int j = 0; j < k[0].length; j++) {
                for (int l = 0; l < 3; l++) {
                    lum += k[i][j][l] - 0.5f;
                }
            }
        }
        return lum < 0 ? 1 : 0;
    }
    /**
     * Index 0 is blue and 2 is red, as load_image fills them. A channel wins when it is largest
     * and above sum/2.9: r=40, g=30, b=30 gives 34.5 < 40, so red (0). Equal thirds give -1.
     */
    private int col(float k[][][]) {
        float r = 0, g = 0, b = 0;
        for (int i = 0; i < k.length; i++) {
            for (int j = 0; j < k[0].length; j++) {
                b += k[i][j][0];
                g += k[i][j][1];
                r += k[i][j][2];
            }
        }
        if (r >= g && r >= b && (r + g + b)/2.9f < r) return 0;
        if (g >= r && g >= b && (r + g + b)/2.9f < g) return 1;
        if (b >= r && b >= g && (r + g + b)/2.9f < b) return 2;
        return -1;
    }
    
    /**
     * A negative bound disables that side; min above max rejects every value.
     */
    private boolean check_range(long value, long min, long max) {
        return 
            (min < 0 || value >= min) &&
            (max < 0 || value <= max);
    }
    
    /**
     * Compares character counts of the 128 ASCII codes, ignoring order and other characters, using
     * the shared text_diff buffer. "abc" vs "abd": diff 2 over length 6 gives sqrt(2/3) ≈ 0.816,
     * and any anagram scores 1.
     */
    public float text_similarity(String s1, String s2) {
        for (int i = 0; i < text_diff.length; i++) {
            text_diff[i] = 0;
        }
        for (int i = 0; i < s1.length(); i++) {
            int c = s1.charAt(i);
            if (c < text_diff.length) {
                text_diff[c]++;
            }
        }
        for (int i = 0; i < s2.length(); i++) {
            int c = s2.charAt(i);
            if (c < text_diff.length) {
                text_diff[c]--;
            }
        }
        long diff_total = 0;
        
        for (int i = 0; i < text_diff.length; i++) {
            diff_total+=Math.abs(text_diff[i]);
        }
        return (float)Math.sqrt(1.f-Ixe.clamp(diff_total/((float)s1.length()+s2.length()),0,1));
    }
    /**
     * Calculate the similarity score between the stored reference and the provided image.
     * The result value is ranged from 0 to 1.
     * @param image_k the channel values of the new file image.
     * @return the score of similarity, 1 = total match, 0 = total difference.
     */
    public float image_similarity(float image_k[][][]) {
        // Both arrays are sampled onto the larger width and height by truncated index. Each
        // channel pair adds 1 minus the squared difference. For a reference 100 wide and an image
        // 50 wide, column 7 reads image column 3.
        if (image_reference == null) return 0f;
        
        int width = Math.max(reference_k.length, image_k.length);
        int height = Math.max(reference_k[0].length, image_k[0].length);
                
        float match = 0;
        
        float dw1 = (float)reference_k.length/width;
        float dw2 = (float)image_k.length/width;
        float dh1 = (float)reference_k[0].length/height;
        float dh2 = (float)image_k[0].length/height;
        
        int chan_nb = 3;
        float count = (float)width*height*chan_nb;
        
        for (int i = 0; i < width; i++) {
            int i1 = (int)(dw1*i);
            int i2 = (int)(dw2*i);
            for (int j = 0; j < height; j++) {
                int j1 = (int)(dh1*j);
                int j2 = (int)(dh2*j);
                for (int k = 0; k < chan_nb; k++) {
                    float m = reference_k[i1][j1][k] - image_k[i2][j2][k];
                    match += 1.0 - m*m;
                }
            }
        }
        return Ixe.clamp(match/count, 0, 1);
    }
    
    /**
     * Convert the pixels of the image into channel values ranged from 0 to 1 (blue, green, red).
     * @param image the image to load.
     * @return an 3D array that contains the data, null if the image is null.
     */
     private float[][][] load_image(BufferedImage image) {
        if (image == null) return null;
        
        float array[][][] = new float[image.getWidth()][image.getHeight()][3];
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                int rgb = image.getRGB(i, j);
                for (int k = 0; k < array[0][0].length; k++) {
                    // Shift k*8 takes blue, green, then red from the packed RGB int, and alpha is
                    // ignored; 0xFF maps to 1.0.
                    array[i][j][k] = ((rgb>>(k*8))&0xFF) / 255.0f;
                }
            }
        }
        return array;
    }
    
    /**
     * Check if the given pattern can be matched with the provided text.
     * @param regex the pattern to apply.
     * @param text the text to check.
     * @return if it matches.
     */
    private boolean check_regex(String regex, String text) {
        // An empty pattern accepts everything. find accepts a match anywhere in the text, and an
        // invalid pattern rejects instead of throwing.
        if (regex.isEmpty()) return true;
        try {
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(text);
            return matcher.find();
        } catch (PatternSyntaxException e) {}
        
        return false;
    }
}
