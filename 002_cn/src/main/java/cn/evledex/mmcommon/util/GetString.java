package cn.evledex.mmcommon.util;

/*
 * 功能：给定参数，生成Content字符串供用户上传
 */

public class GetString {

	/**
	 * Every string defaults to "" and every int to 0, so no element ever renders as "null".
	 * mCreateTime is the exception and holds a fixed timestamp.
	 */
	public static class Param {
		public String mUserID;
		public String mPassword;

		public String mId;
		public String mCreateTime;
		public String mCreateUserId;
		public String mPhone;
		public String mMac;
		public String mIMEI;
		public String mMobileBrand;
		public String mMobileType;
		public String mPackageId;
		public int mPackageVersion;
		public int mActivateStatus;
		public String mResourceId;
		public int mFlag;

		public String mPackageGuid;
		public String mResourceName;
		public int mReInstall;
		public int mInstallState;
		public String mResourcePackageName;
		public String mResourceVersion;
		public String mClientIP;
		public String mClientVersion;
		public String mIMSI;
		public String mClientOSName;
		public String mClientOSBits;
		public String mMMVersion;

		public Param() {
			mUserID = "";
			mPassword = "";

			mId = "";
			mCreateTime = "2013-05-22T16:16:58.4337088+00:00";
			mCreateUserId = "";
			mPhone = "";
			mMac = "";
			mIMEI = "";
			mMobileBrand = "";
			mMobileType = "";
			mPackageId = "";
			mPackageVersion = 0;
			mActivateStatus = 0;
			mResourceId = "";
			mFlag = 0;

			mPackageGuid = "";
			mResourceName = "";
			mReInstall = 0;
			mInstallState = 0;
			mResourcePackageName = "";
			mResourceVersion = "";
			mClientIP = "";
			mClientVersion = "";
			mIMSI = "";
			mClientOSName = "";
			mClientOSBits = "";
			mMMVersion = "";
		}
		
	}

	/**
	 * Uses no instance state. It builds one SOAP envelope for a single install-history entity.
	 */
	public String getContentString(Param param) {
		
		// Each Param field maps to one element in this fixed order, and ints are written as
		// decimal text. The UserID and PassWord credentials go in the header, not the body.
		String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Header>" + "<JunboSoapHeader xmlns=\"http://useease.com/\">"
				+ "<UserID>" + param.mUserID + "</UserID>" +
						"<PassWord>"+ param.mPassword +"</PassWord>"+"</JunboSoapHeader>"+ "</soap:Header>"
				+ "<soap:Body>"
				+ "<AddResourceInstallHistory xmlns=\"http://useease.com/\">" + "<entity>"

				+"<Id>" + param.mId + "</Id>"

				+ "<CreateTime>" + param.mCreateTime +"</CreateTime>"

				+"<CreateUserId>" + param.mCreateUserId + "</CreateUserId>"

				+"<Phone>" + param.mPhone + "</Phone>"

				+"<Mac>" + param.mMac + "</Mac>"

				+"<IMEI>" + param.mIMEI + "</IMEI>"

				+"<MobileBrand>" + param.mMobileBrand + "</MobileBrand>"

				+"<MobileType>" + param.mMobileType + "</MobileType>"

				+"<PackageId>" + param.mPackageId + "</PackageId>"

				+"<PackageVersion>" + param.mPackageVersion + "</PackageVersion>"

				+"<ActivateStatus>" + param.mActivateStatus + "</ActivateStatus>"

				+"<ResourceId>" + param.mResourceId + "</ResourceId>"

				+"<Flag>" + param.mFlag + "</Flag>"

				+"<PackageGuid>" + param.mPackageGuid+ "</PackageGuid>"

				+"<ErrorMessage></ErrorMessage>"
				
				+"<ResourceName>" + param.mResourceName +"</ResourceName>"

				+"<ReInstall>" + param.mReInstall + "</ReInstall>"

				+"<InstallState>" + param.mInstallState +"</InstallState>"

				+"<ResourcePackageName>" + param.mResourcePackageName + "</ResourcePackageName>"

				+"<ResourceVersion>" + param.mResourceVersion + "</ResourceVersion>"

				+"<ClientIP>" + param.mClientIP + "</ClientIP>"
				+"<ClientVersion>" + param.mClientVersion + "</ClientVersion>"

				+"<IMSI>" + param.mIMSI + "</IMSI>"

				+"<ClientOSName>" + param.mClientOSName + "</ClientOSName>"

				+"<ClientOSBits>" + param.mClientOSBits + "</ClientOSBits>"
				+"<MMVersion>" + param.mMMVersion + "</MMVersion>" + "</entity>"

				+ "</AddResourceInstallHistory>" + "</soap:Body>"
				+ "</soap:Envelope>";
		
		return content;
	}

	String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<soap:Header>"
			+ "<JunboSoapHeader xmlns=\"http://useease.com/\">"
			+ "<UserID>YOUR_USER_ID</UserID>"
			+ "<PassWord>YOUR_PASSWORD</PassWord>"
			+ "</JunboSoapHeader>"
			+ "</soap:Header>"
			+ "<soap:Body>"
			+ "<AddResourceInstallHistory xmlns=\"http://useease.com/\">"
			+ "<entity>"
			+ "<CreateTime>2013-05-22T16:16:58.4337088+00:00</CreateTime>"
			+ "<CreateUserId>YOUR_USER_ID</CreateUserId>"
			+ "<Phone>00000000000</Phone>"
			+ "<Mac>00:00:00:00:00:00</Mac>"
			+ "<IMEI>000000000000000</IMEI>"
			+ "<MobileBrand>samsung</MobileBrand>"
			+ "<MobileType>GT-I9000</MobileType>"
			+ "<PackageVersion>0</PackageVersion>"
			+ "<ActivateStatus>0</ActivateStatus>"
			+ "<ResourceId>2013021817084612212423</ResourceId>"
			+ "<Flag>0</Flag>"
			+ "<ErrorMessage />"
			+ "<ResourceName>...............</ResourceName>"
			+ "<ReInstall>0</ReInstall>"
			+ "<InstallState>0</InstallState<"
			+ "<ResourcePackageName>com.chinamobile.contacts.im</ResourcePackageName>"
			+ "<ResourceVersion>2.2.0</ResourceVersion>"
			+ "<ClientVersion>Ultimate</ClientVersion>"
			+ "<IMSI>000000000000000</IMSI>"
			+ "<ClientOSName>android_pad</ClientOSName>"
			+ "<ClientOSBits>Bit64</ClientOSBits>"
			+ "<MMVersion>1.3.1.0</MMVersion>" + "</entity>"

			+ "</AddResourceInstallHistory>" + "</soap:Body>"
			+ "</soap:Envelope>";


}
