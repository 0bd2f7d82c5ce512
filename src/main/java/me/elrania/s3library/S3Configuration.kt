/*
 * Holds fixed per-environment catalogues of bucket entries and picks one entry for an upload.
 * resolveConfiguration copies TransferOptions into TransferParams. selectConfiguration then looks
 * for the single entry whose region equals the requested one and whose domain mask shares a bit
 * with the requested mask. If none matches, findMatchingConfiguration retries with a
 * representative region for the requested area, and getDefaultConfiguration finally takes the
 * US_WEST_1 entry with mask 1. The catalogues are shared static arrays of mutable objects, so a
 * change to a returned entry is seen by every later lookup.
 */
package me.elrania.s3library

import com.amazonaws.regions.Regions

/**
 * One bucket entry, with every property a mutable var set from the same-named constructor
 * parameter; findConfigs matches entries only on region and domain.
 */
class S3Configuration(region: Regions, domain: Int, bucketName: String, dnsName: String, rootPrefix: String, appId: String, network: String, cdnHost: String, cdnCNAME: String) {
    var region: Regions = region

    // 按位组合的业务域标记
    var domain: Int = domain
    var bucketName: String = bucketName
    var dnsName: String = dnsName
    var rootPrefix: String = rootPrefix
    var appId: String = appId
    var network: String = network
    var cdnHost: String = cdnHost
    var cdnCNAME: String = cdnCNAME
    override fun toString(): String {
        return "S3Configuration{" +
                ", region=" + region +
                ", domain=" + domain +
                ", bucketName='" + bucketName + '\'' +
                ", dnsName='" + dnsName + '\'' +
                ", rootPrefix='" + rootPrefix + '\'' +
                ", appId='" + appId + '\'' +
                ", network='" + network + '\'' +
                ", cdnHost='" + cdnHost + '\'' +
                ", cdnCNAME='" + cdnCNAME + '\'' +
                '}'
    }

    companion object {
        /**
         * Both DN1 entries are in US_WEST_1, with masks 1 and 96 (bits 32 and 64 set), so which
         * one matches there depends only on the requested mask.
         */
        @JvmStatic
        val dnConfigs: Array<S3Configuration> = arrayOf(
            S3Configuration(Regions.US_WEST_1, 1, "new-tests3-sample-bucket", "", "", "com.example.im", "DN1", "dn-cdn.example", ""),
            S3Configuration(Regions.US_WEST_1, 96, "new-s3-test-demo", "", "d1/", "com.example.im", "DN1", "dn-cdn.example", "")
        )

        /**
         * PN1 has one mask-1 entry in US_WEST_1 and one mask-96 entry each in US_WEST_1,
         * AP_SOUTHEAST_1 and EU_WEST_1, told apart by the root prefixes d1/, d6/ and d7/.
         */
        @JvmStatic
        val pnConfigs: Array<S3Configuration> = arrayOf(
            S3Configuration(Regions.US_WEST_1, 1, "new-dl-sample-bucket", "", "", "com.example.im", "PN1", "pn-cdn.example", "ndl.cdn.example"),
            S3Configuration(Regions.US_WEST_1, 96, "new-d1-sample-bucket", "", "d1/", "com.example.im", "PN1", "pn-cdn.example", "ndl.cdn.example"),
            S3Configuration(Regions.AP_SOUTHEAST_1, 96, "new-d6-sample-bucket", "", "d6/", "com.example.im", "PN1", "pn-cdn.example", "ndl.cdn.example"),
            S3Configuration(Regions.EU_WEST_1, 96, "new-d7-sample-bucket", "", "d7/",  "com.example.im", "PN1", "pn-cdn.example", "ndl.cdn.example")
        )

        /**
         * 构建S3配置
         * @param uploadConfig
         * @return
         */
        @JvmStatic
        fun buildS3UploadConfiguration(uploadConfig: TransferOptions): TransferParams {
            val s3UploadConfiguration = TransferParams()
            s3UploadConfiguration.setThreadCount(uploadConfig.retryCount)
            s3UploadConfiguration.setFileSize(0L)
            // maxRetries receives partSize, and selectConfiguration and findMatchingConfiguration
            // read maxRetries back as the domain mask, so partSize decides which entries match.
            s3UploadConfiguration.setMaxRetries(uploadConfig.partSize)
            s3UploadConfiguration.setBucket(uploadConfig.fileName)
            s3UploadConfiguration.setKey(uploadConfig.filePath)
            s3UploadConfiguration.setAccelerate(uploadConfig.isEncrypted)
            s3UploadConfiguration.setResumable(uploadConfig.isEnabled)

            //TODO 怎么在这里取一个真实正确的场地？
            val region = S3Settings.getRegion()
            // The region comes from the global S3Settings rather than from uploadConfig;
            // selectConfiguration replaces a null here with DEFAULT_REGION.
            s3UploadConfiguration.region = region
            return s3UploadConfiguration
        }


        @JvmStatic
        fun findConfigs(
            env: String,
            region: Regions,
            domain: Int
        ): List<S3Configuration> {
            val configs: MutableList<S3Configuration> = ArrayList<S3Configuration>()

            // Only the exact strings PN1 and DN1 are accepted; any other value, including
            // lowercase, throws before any matching.
            val envConfigs = when (env) {
                "PN1" -> pnConfigs
                "DN1" -> dnConfigs
                else -> throw IllegalArgumentException("非法环境变量: " + env + " 应该是DN1或PN1")
            }

            for (config in envConfigs) {
                // An entry matches when the masks share at least one bit and the regions are
                // equal: requested 32 against 96 gives 32 and matches, while requested 1 against
                // 96 gives 0 and does not. A requested mask of 0 matches nothing, and results keep
                // catalogue order.
                val sharedDomainBits = config.domain and domain
                if (sharedDomainBits != 0) {
                    if (region == config.region) {
                        configs.add(config)
                    }
                }
            }
            return configs
        }


        /**
         * @param env 环境信息
         * @param uploadConfig 上传参数
         * @return 最符合上传参数的配置
         */
        @JvmStatic
        fun resolveConfiguration(env: String, uploadConfig: TransferOptions): S3Configuration{
            val s3UploadConfiguration:TransferParams = S3Configuration.buildS3UploadConfiguration(uploadConfig)
            return selectConfiguration(env, s3UploadConfiguration)
        }

        /**
         * 选择合适的配置,出现任何问题都会抛出异常
         * @param s3UploadConfiguration
         * @return
         */
        @JvmStatic
        fun selectConfiguration(env:String, s3UploadConfiguration: TransferParams): S3Configuration {
            var region = s3UploadConfiguration.region
            // In the AWS SDK DEFAULT_REGION is US_WEST_2, which no entry uses, so a missing region
            // never matches directly and resolves through the US group in
            // findMatchingConfiguration.
            if (region == null) {
                region = Regions.DEFAULT_REGION
            }
            //自动设置为默认值, 这步骤保证region不会为null
            s3UploadConfiguration.region = region
            region.name
            s3UploadConfiguration.maxRetries

            val configs = findConfigs(
                env,
                region,
                s3UploadConfiguration.maxRetries
            )
            // The area and default lookups run only when the exact lookup is empty, and of these
            // only the default step throws when it finds nothing.
            if (configs.isEmpty()) {
                //没有找到直接配置，用合适的替代值
                val autoConfig = findMatchingConfiguration(env,s3UploadConfiguration)
                autoConfig?.toString()
                if (autoConfig == null) {
                    //还找不到就只能用默认值
                    val defaultConfiguration = getDefaultConfiguration(env,s3UploadConfiguration)
                    defaultConfiguration.toString()
                    return defaultConfiguration
                } else {
                    return autoConfig
                }
            } else {
                // Two or more exact matches throw instead of picking one. For example, mask 97 in
                // US_WEST_1 matches both the mask-1 entry (97 & 1 = 1) and the mask-96 entry (97 &
                // 96 = 96) in either environment.
                if (configs.size >= 2) {
                    //不合逻辑，必须抛出异常
                    throw IllegalStateException("获取到了两个配置，不合逻辑！请检查配置参数S3UploadConfiguration并与开发者沟通！developer@mail.example")
                } else {
                    S3Settings.getEnvironmentCode()
                    configs[0].toString()
                    return configs[0]
                }
            }
        }

        /**
         * 获得默认配置项
         * @param s3UploadConfiguration
         * @return
         */
        private fun getDefaultConfiguration(env: String, s3UploadConfiguration: TransferParams): S3Configuration {
            // The params are not read. This returns the first US_WEST_1 entry whose mask has bit
            // 0, and each catalogue holds exactly one such entry, so the result is never empty for
            // DN1 or PN1.
            val configs = findConfigs(
                env,
                Regions.US_WEST_1,
                1
            )
            if (configs.isEmpty()) {
                throw IllegalStateException("默认配置都找不到，非常不合逻辑！必须抛出异常，请检查配置参数S3UploadConfiguration并与开发者沟通！developer@mail.example")
            } else {
                return configs[0]
            }
        }

        /**
         * 找到最适合的配置,如果不找不到就返回空!
         * @param s3UploadConfiguration
         * @return
         */
        @JvmStatic
        fun findMatchingConfiguration(env: String, s3UploadConfiguration: TransferParams): S3Configuration? {
            val domain = s3UploadConfiguration.maxRetries
            val region = s3UploadConfiguration.region
            // Collapses the requested region to one representative per area, and any region not
            // listed falls into the US_WEST_1 branch. For example, PN1 with EU_CENTRAL_1 and mask
            // 32 resolves to the d7/ entry in EU_WEST_1, while DN1 there finds nothing and returns
            // null.
            val pair : Pair<Regions, String> = when (region) {
                Regions.US_WEST_1, Regions.US_EAST_2, Regions.US_WEST_2, Regions.US_EAST_1, Regions.SA_EAST_1 -> {
                    //美国区域可以公用同一区域
                    Pair(Regions.US_WEST_1,"found US_WEST_1 bucket (name:%s,region:%s)")
                }
                Regions.EU_CENTRAL_1, Regions.EU_WEST_1, Regions.EU_WEST_2, Regions.EU_WEST_3 -> {
                    //欧盟地区可以公用同一区域
                    Pair(Regions.EU_WEST_1,"found EU WEST1 bucket (name:%s,region:%s)")
                }
                Regions.CN_NORTHWEST_1, Regions.CN_NORTH_1, Regions.AP_NORTHEAST_1,
                Regions.AP_NORTHEAST_2, Regions.AP_SOUTHEAST_1, Regions.AP_SOUTHEAST_2,
                Regions.AP_SOUTH_1 -> {
                    //亚洲地区可以公用同一区域
                    Pair(Regions.AP_SOUTHEAST_1,"found AP_SOUTHEAST_1 bucket (name:%s,region:%s)")
                }
                else -> {
                    //默认配置也是一个
                    Pair(Regions.US_WEST_1,"found US_WEST_1 bucket (name:%s,region:%s)")
                }
            }

            val configs = findConfigs(env,pair.first, domain)
            // Unlike in selectConfiguration, several matches are not an error here; the first in
            // catalogue order wins.
            if (configs.size > 0) {
                val format = pair.second
                String.format(format,
                    configs[0]!!.bucketName,
                    configs[0]!!.region.name
                )
                return configs[0]!!
            }

            return null
        }
    }
}
