/*
 * Zips the logger's log directory and uploads it to S3 with AES-256 server-side encryption,
 * reporting through an optional (success, reason) callback. Credentials come from AwsAuth; region,
 * bucket and key prefix come from shared preferences. After a completed upload old log files are
 * deleted. A check two seconds after the upload starts, run on the main thread, reports failure if
 * the transfer is still waiting.
 */
package com.evvolor.core.aws

import android.os.Handler
import android.os.Looper
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.evvolor.core.Core
import com.evvolor.core.Environment
import com.evvolor.core.UserEvvolor
import com.evvolor.core.fileManager.ZipManager
import com.evvolor.logger.Logger
import com.evvolor.logger.LoggerUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AmazonLog {
	
	/**
	 * env and brand are joined with no separator. With the default production prefix and brand B,
	 * user 42 uploads to ProductionLogsB/42/dd-MM-yyyy/1_42_dd-MM-yyyy_HH-mm-ss.zip.
	 */
	private val key: String
		get() = "$env$brand/$userId/$date"
	
	/**
	 * Read from preferences on each access, so a bucket stored later takes effect on the next
	 * send.
	 */
	private val bucketName: String?
		get() = Core.instance.sharedPreferences.getString("bucket_name_key", null)
	
	@JvmStatic
	fun sendLog(onSuccess: ((Boolean, String?) -> Unit)? = null) {
		Logger.d("AmazonLog", "sendLog()#1")
		val credentialsProvider = AwsAuth.getCredentialsProvider()
		if (null == credentialsProvider) {
			onSuccess?.invoke(false, "getCredentialsProvider")
			return
		}
		
		val regionName = Core.instance.sharedPreferences.getString("swc_region", null)
		// An unset swc_region falls back to US_WEST_2; a stored name is passed to Region.getRegion
		// as given.
		val region = regionName?.let { Region.getRegion(it) } ?: Region.getRegion(Regions.US_WEST_2)
		
		val s3Client = AmazonS3Client(credentialsProvider, region)
		
		val logDirectory = LoggerUtils.getLogDirectory(Core.instance.context,
				Logger.getInstance().rootDirectory,
				Logger.getInstance().subDirectory)
		
		if (logDirectory == null) {
			onSuccess?.invoke(false, "getLogDirectory")
			return
		}
		
		// The file list is taken before the zip is created in the same directory, so the archive
		// does not contain itself.
		val list = logDirectory.listFiles()
		if (null == list || list.isEmpty()) {
			onSuccess?.invoke(false, "list is null or empty")
			return
		}
		Logger.d("AmazonLog", "sendLog()#2")
		val zipFile = File(logDirectory, "1_" + UserEvvolor.getInstance().userId + "_" + dateTime + ".zip")
		ZipManager.zip(list, zipFile.path, true)
		
		// The bucket is checked after zipping, so the zip is removed when this returns early.
		val bucketName = bucketName
		if (bucketName == null) {
			zipFile.delete()
			onSuccess?.invoke(false, "getBucketName")
			return
		}
		
		val transferUtility = TransferUtility.builder()
				.context(Core.instance.context)
				.s3Client(s3Client)
				.defaultBucket(bucketName)
				.build()
		val obj = ObjectMetadata()
		obj.sseAlgorithm = ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION
		Logger.d("AmazonLog", "sendLog()#3")
		try {
			val observer = transferUtility.upload(key + "/" + zipFile.name,
					zipFile,
					obj)
			// A state still WAITING or WAITING_FOR_NETWORK after two seconds is reported as
			// failure, and the listener below may still report completion or failure afterwards.
			val handler = Handler(Looper.getMainLooper())
			val runnable = Runnable {
				Logger.d("AmazonLog", "state name: " + observer.state.toString())
				if (observer.state == TransferState.WAITING || observer.state == TransferState.WAITING_FOR_NETWORK) {
					Logger.d("AmazonLog", "state is WAITING or WAITING_FOR_NETWORK")
					onSuccess?.invoke(false, "observer.state")
				}
			}
			handler.postDelayed(runnable, 2000)
			// If your upload does not trigger the onStateChanged method inside your
			// TransferListener, you can directly check the transfer state as shown here.
			Logger.d("AmazonLog", "sendLog()#4")
			// Only COMPLETED and FAILED reach onSuccess; other states and onError are just logged.
			observer.setTransferListener(object : TransferListener {
				override fun onStateChanged(id: Int, state: TransferState) {
					Logger.d("AmazonLog", "onStateChanged")
					if (state == TransferState.COMPLETED) {
						Logger.d("AmazonLog", "success send " + zipFile.name)
						deleteOldLogs()
						onSuccess?.invoke(true, null)
					} else if (state == TransferState.FAILED) {
						Logger.d("AmazonLog", "fail")
						onSuccess?.invoke(false, "TransferState.FAILED")
					}
				}
				
				override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
					Logger.d("AmazonLog", "onProgressChanged, id = " + id + ", bytesCurrent = " + bytesCurrent + ", bytesTotal = " + bytesTotal)
				}
				
				override fun onError(id: Int, ex: Exception) {
					Logger.d("AmazonLog", "onError")
					Logger.e("AmazonLog", ex.toString(), ex)
				}
			})
			Logger.d("AmazonLog", "sendLog()#5")
		} catch (e: Exception) {
			e.printStackTrace()
			Logger.d("AmazonLog", "Force logout: $Unit")
			onSuccess?.invoke(false, "Exception ${e.localizedMessage}")
		}
	}
	
	/**
	 * Removes old log files from the logger directories through LoggerUtils; called only after a
	 * completed upload.
	 */
	private fun deleteOldLogs() {
		LoggerUtils.deleteOldLogFiles(
				Core.instance.context,
				Logger.getInstance().rootDirectory,
				Logger.getInstance().subDirectory,
				-1,
				Date()
		)
	}
	
	/**
	 * A stored bucket_prefix_key overrides the folder name that the when picks from the current
	 * environment.
	 */
	private val env: String
		get() {
			val prefix = Core.instance.sharedPreferences.getString("bucket_prefix_key", null)
			return prefix ?: when (Core.instance.environment) {
				Environment.PRODUCTION -> "ProductionLogs"
				Environment.STAGING -> "StagingLogs"
				Environment.DEV -> "DevLogs"
			}
		}
	
	private val brand: String get() = Core.instance.awsBrandName
	
	private val userId: String get() = UserEvvolor.getInstance().userId
	
	/**
	 * Both stamps use the device's default time zone, so the day folder and the zip name follow
	 * local time.
	 */
	private val date: String get() = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Date())
	
	private val dateTime: String get() = SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.ENGLISH).format(Date())
}
