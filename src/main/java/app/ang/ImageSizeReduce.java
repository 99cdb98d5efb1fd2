package app.ang;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageSizeReduce {


    /**
     * Overwrites the given file with a downsampled JPEG and returns that same file. Any exception,
     * or a file that doesn't decode as an image (left as it is), returns null.
     */
    public File saveBitmapToFile(File file){
        try {

//here i override the original image file
            File destinationFile = file;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions and decodes no pixels.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            InputStream inputStreamImage = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStreamImage, null, options);
            inputStreamImage.close();

// The new size we want to scale to
            final int REQUIRED_SIZE =75;

// Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Example: for 4000x3000 the scale doubles to 32, since 3000/32/2=46 is below 75. The
            // decoded image is then about 125x93.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            inputStreamImage = new FileInputStream(file);

            Bitmap bmp = BitmapFactory.decodeStream(inputStreamImage, null, options2);
            inputStreamImage.close();
            if (bmp == null) {
                return null;
            }

// here i override the original image file
            destinationFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(destinationFile);

            // Quality 100, so the file shrinks only through the lower pixel count.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100 , outputStream);
            outputStream.close();

            return destinationFile;
        } catch (Exception e) {
            return null;
        }
    }
}
