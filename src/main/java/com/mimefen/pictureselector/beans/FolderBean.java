package com.mimefen.pictureselector.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures; a null folderPath stands for all pictures.
 */
public class FolderBean {

    public String folderName;
    public String folderPath;
    public PictureBean coverPicture;
    public List<PictureBean> pictures = new ArrayList<>();

    public FolderBean(String folderName, String folderPath, PictureBean coverPicture) {
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.coverPicture = coverPicture;
    }
}
