/*
 * Copies images into an app-private images folder under filesDir as JPEG at quality 90, then
 * reads, shares or deletes them by file name. The save methods create that folder on demand and
 * return the written File. The load, URI and delete methods rebuild the same filesDir/images/name
 * path and return null or false when the file is absent.
 */
package com.example.aiprophet.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ImageStorageManager(private val context: Context) {
    private val TAG = "ImageStorageManager"

    /**
     * 将URI对应的图片保存到内部存储
     * @param uri 图片URI
     * @param fileName 保存的文件名
     * @return 保存后的文件对象
     */
    fun saveImageToInternalStorage(uri: Uri, fileName: String): File {
        // Declared outside try so the finally block can close it whether decoding and saving
        // succeed or throw.
        var inputStream: InputStream? = null
        try {
            // openInputStream may return null, and decodeStream returns null for data that is not
            // an image; each elvis turns that into an IOException for the shared catch.
            inputStream = context.contentResolver.openInputStream(uri)
                ?: throw IOException("Cannot open input stream for URI: $uri")
            
            // 解码图片
            val bitmap = BitmapFactory.decodeStream(inputStream)
                ?: throw IOException("Cannot decode bitmap from URI: $uri")
            
            // 创建存储目录
            val directory = File(context.filesDir, "images")
            if (!directory.exists()) {
                val created = directory.mkdirs()
                if (!created) {
                    throw IOException("Cannot create images directory")
                }
            }
            
            // 保存图片到文件
            val file = File(directory, fileName)
            // FileOutputStream truncates an existing file, so reusing a name replaces that image;
            // use closes the stream even when compress fails.
            FileOutputStream(file).use { outputStream ->
                val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                // The source is always re-encoded as JPEG, whatever its format, so any alpha
                // channel is lost.
                if (!compressed) {
                    throw IOException("Failed to compress bitmap")
                }
                outputStream.flush()
            }
            
            Log.d(TAG, "Image saved successfully at ${file.absolutePath}")
            return file
        } catch (e: Exception) {
            Log.e(TAG, "Error saving image from URI: $uri", e)
            // Every exception, including the IOExceptions raised above, is rewrapped with the
            // original as cause, so callers only ever see IOException.
            throw IOException("Failed to save image: ${e.message}", e)
        } finally {
            // Also runs after the return; inputStream stays null if openInputStream threw or
            // returned null.
            inputStream?.close()
        }
    }
    
    /**
     * 将Bitmap保存到内部存储
     * @param bitmap 要保存的Bitmap对象
     * @param fileName 保存的文件名
     * @return 保存后的文件对象
     */
    fun saveBitmapToInternalStorage(bitmap: Bitmap, fileName: String): File {
        // 创建存储目录
        val directory = File(context.filesDir, "images")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        
        // 保存图片到文件
        val file = File(directory, fileName)
        try {
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                outputStream.flush()
            }
            
            Log.d(TAG, "Bitmap saved successfully at ${file.absolutePath}")
            return file
        } catch (e: IOException) {
            Log.e(TAG, "Error saving bitmap", e)
            throw e
        }
    }
    
    /**
     * 从内部存储加载图片
     * @param fileName 文件名
     * @return 加载的Bitmap，如果加载失败则返回null
     */
    fun loadImageFromInternalStorage(fileName: String): Bitmap? {
        val directory = File(context.filesDir, "images")
        val file = File(directory, fileName)
        
        return if (file.exists()) {
            // decodeFile gives null for a file that exists but cannot be decoded, so null covers
            // that case as well as a missing file.
            BitmapFactory.decodeFile(file.absolutePath)
        } else {
            Log.w(TAG, "Image file not found: ${file.absolutePath}")
            null
        }
    }
    
    /**
     * 从内部存储获取图片URI
     * @param fileName 文件名
     * @return 图片URI，如果文件不存在则返回null
     */
    fun getImageUriFromInternalStorage(fileName: String): Uri? {
        val directory = File(context.filesDir, "images")
        val file = File(directory, fileName)
        
        return if (file.exists()) {
            // getUriForFile throws IllegalArgumentException unless a FileProvider is registered
            // under this authority with paths covering files/images.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } else {
            Log.w(TAG, "Image file not found: ${file.absolutePath}")
            null
        }
    }
    
    /**
     * 从内部存储删除图片
     * @param fileName 文件名
     * @return 删除是否成功
     */
    fun deleteImageFromInternalStorage(fileName: String): Boolean {
        val directory = File(context.filesDir, "images")
        val file = File(directory, fileName)
        
        // False means either the file was absent or delete failed; only the log level tells them
        // apart.
        return if (file.exists()) {
            val deleted = file.delete()
            if (deleted) {
                Log.d(TAG, "Image deleted successfully: ${file.absolutePath}")
            } else {
                Log.e(TAG, "Failed to delete image: ${file.absolutePath}")
            }
            deleted
        } else {
            Log.w(TAG, "Image file not found for deletion: ${file.absolutePath}")
            false
        }
    }
    
    /**
     * 根据图片路径获取URI
     * @param imagePath 图片路径
     * @return 图片URI，如果文件不存在则返回原始路径解析出的URI
     */
    fun getUriFromPath(imagePath: String): Uri {
        // Expects a full path, such as a saved File's absolutePath; the images folder is not
        // prepended here.
        val file = File(imagePath)
        return if (file.exists()) {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } else {
            // 如果文件不存在，返回原始路径的URI
            Uri.parse(imagePath)
        }
    }
}
