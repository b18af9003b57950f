/*
 * Declares the client-side HTTP endpoints of a backend covering profiles, matching and likes,
 * chat, gifts, coins and tasks, the money-tree game, square activities, letters and subscriptions,
 * as Retrofit annotations from which Retrofit builds an implementation at runtime. Every method
 * returns an unstarted Call whose payload is wrapped in BaseResponseModel, so nothing is sent
 * until the caller runs execute or enqueue, and a Call can run only once (clone it to retry). Most
 * methods put the acting user's id in the path and again in a uid header beside a sign header. The
 * exceptions are sendFeedback, getAreaIds, getRecommendUsers and getNearByUsers, which send
 * neither header.
 */
package com.cydelor.challenge.api;

import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.bean.FacePKResult;
import com.cydelor.challenge.bean.FortuneResult;
import com.cydelor.challenge.bean.Letter;
import com.cydelor.challenge.bean.PhotoList;
import com.cydelor.challenge.bean.TargetUser;
import com.cydelor.challenge.gift.GiftBean;
import com.cydelor.challenge.gold.SignInModel;
import com.cydelor.challenge.moneytree.MoneyTreeInfo;
import com.cydelor.challenge.moneytree.MoneyTreeUser;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.systemPush.PushConfigModel;
import com.cydelor.challenge.rank.RankModel;
import com.cydelor.challenge.rank.RankTypeModel;
import com.cydelor.challenge.server.model.ActivityJoinModel;
import com.cydelor.challenge.server.model.ChatSwitchResponse;
import com.cydelor.challenge.server.model.ConsumeResult;
import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.model.GoldAmount;
import com.cydelor.challenge.server.model.GoldGoods;
import com.cydelor.challenge.server.model.GoldTask;
import com.cydelor.challenge.server.model.GoldTaskInfo;
import com.cydelor.challenge.server.model.InviteModel;
import com.cydelor.challenge.server.model.LikeCountModel;
import com.cydelor.challenge.server.model.SendGift;
import com.cydelor.challenge.server.model.StrangerUser;
import com.cydelor.challenge.server.model.SwitchPairResult;
import com.cydelor.challenge.server.model.UserIdentityResult;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.FreeVIPStatusResponse;
import com.cydelor.challenge.server.response.SubGoodsResponse;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.user.HotUserModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserInListModel;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.vote.DatingActionResponse;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.challenge.vote.GameStatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChallengeApi {

    /**
     * 更新用户信息
     * @param params 需要更新的值的 map key为字段名  value 为更改的值
     * @param uid 当前用户 ID
     * @return 更新后的用户信息
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}")
    Call<BaseResponseModel<UserInfoResponse>> updateUser(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 删除用户
     */
    @DELETE("v1/user/{UID}")
    Call<BaseResponseModel<Boolean>> deleteUser(@Path("UID") String UID, @QueryMap Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取系统推荐用户
     */
    @GET("v1/user/{uid}/sys/{lang}")
    Call<BaseResponseModel<UserInListModel>> getSysUsers(@Path("uid") String UID,@Path("lang") String language ,@Header("uid") String uid, @Header("sign") String sign);
    /**
     * SNS 匹配推荐用户
     */
    @GET("v1/sns/recommend")
    Call<BaseResponseModel<List<UserMatchModel>>> getRecommendUsers(@Query("page") int page,@Query("pageSize") int pageSize,@Query("longitude") String longitude,@Query("latitude") String latitude,@Query("countryCode") String countryCode,@Query("language") String language,@Header("api-version") String apiVersion);

    /**
     * 获取匹配用户
     * @param UID 用户 ID
     * @param pageNum 分页
     */
    @GET("v1/sns/{UID}/recommend")
    Call<BaseResponseModel<List<UserMatchModel>>> getUserRecommend(@Path("UID") String UID,
                                                                   @Query("page") int pageNum,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("longitude") String longitude,
                                                                   @Query("latitude") String latitude,
                                                                   @Query("startAge") int startAge,
                                                                   @Query("endAge") int endAge,
                                                                   @Query("gender") int gender,
                                                                   @Query("countryCode") String countryCode,
                                                                   @Query("language") String language,
                                                                   @Query("distance") int distance,
                                                                   @Query("dc") int dc,
                                                                   @Header("uid") String header_uid,
                                                                   @Header("sign") String sign,
                                                                   @Header("api-version") String apiVersion
                );
    /**
     * SNS 喜欢用户
     * @param UID 喜欢者 ID
     * @param FUID 被喜欢者 ID
     */
    @POST("v1/sns/{UID}/like/{FUID}")
    Call<BaseResponseModel<LikeResult>> likeUser(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * SNS 超级喜欢用户
     * @param UID 喜欢者 ID
     * @param FUID 被喜欢者 ID
     */
    @POST("v1/sns/{UID}/superlike/{FUID}")
    Call<BaseResponseModel<LikeResult>> superLike(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * SNS 获取返回前端的切换按钮值
     */
    @GET("v1/sns/switches")
    Call<BaseResponseModel<List<SwitchPairResult>>> getSwitchPairs(@Query("uid") String uid, @Query("belong") String belong, @Query("version") String version, @Header("uid") String uid2, @Header("sign") String sign);
    /**
     * SNS 不喜欢用户
     * @param UID 当前用户 ID
     * @param FUID 对方 ID
     */
    @POST("v1/sns/{UID}/dislike/{FUID}")
    Call<BaseResponseModel<LikeResult>> dislikeUser(@Path("UID") String UID, @Path("FUID") String FUID, @Query("userType") int userType, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 送出喜欢
     * @param UID 当前用户
     * @param FUID 要赠送的对象
     */
    @GET("v1/sns/{UID}/gift/like/{TOUID}")
    Call<BaseResponseModel<Boolean>> likeGift(@Path("UID") String UID, @Path("TOUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 送出不喜欢
     * @param UID 当前用户
     * @param FUID 要赠送的对象
     */
    @GET("v1/sns/{UID}/gift/dislike/{TOUID}")
    Call<BaseResponseModel<Boolean>> dislikeGift(@Path("UID") String UID, @Path("TOUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * SNS 反悔喜欢用户
     * @param UID 喜欢者 ID
     * @param FUID 被喜欢者 ID
     */
    @POST("v1/sns/{UID}/rewind/{FUID}")
    Call<BaseResponseModel<LikeResult>> rewindLike(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 分页获取 liked 用户列表
     */
    @GET("v1/sns/{UID}/liked/users")
    Call<BaseResponseModel<List<UserMatchModel>>> getLikedUsers(@Path("UID") String UID, @Query("page") int page,
                                                                 @Query("pageSize") int pageSize,@Header("uid") String uid,
                                                                 @Header("sign") String sign);

    /**
     * 查询自己的喜欢数以及剩余超级喜欢数
     */
    @GET("v1/sns/{UID}/likednum")
    Call<BaseResponseModel<LikeCountModel>> getLikedNum(@Path("UID") String UID, @QueryMap Map<String,Object> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 查询喜欢总数
     */
    @GET("v1/sns/{UID}/total/likednum")
    Call<BaseResponseModel<String>> getTotalLikedNum(@Path("UID") String UID, @QueryMap Map<String,Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 查看收到的信息
     */
    @GET("v1/letter/{uid}/receive")
    Call<BaseResponseModel<Letter>> getReceivedLetters(@Path("uid") String uid, @Query("lang") String lang, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 获取最后一条消息内容
     */
    @GET("v1/chatmsg/{UID}/lastmsg")
    Call<BaseResponseModel<String>> getLastMessage(@Path("UID") String UID, @Query("startTime") long startTime,@Query("groupType") int groupType, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取聊天信息
     */
    @GET("v1/chatmsg/{UID}/detail/{FUID}")
    Call<BaseResponseModel<List<FireBaseMessage>>> getChatDetail(@Path("UID") String UID, @Path("FUID") String FUID, @Query("startTime") long startTime, @Query("endTime") long endTime, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 标记与对方的聊天消息为已读
     * @param UID 当前用户 ID
     * @param FUID 对方 ID
     */
    @POST("v1/chatmsg/{UID}/read/{FUID}")
    Call<BaseResponseModel<String>> markChatRead(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 上传文件
     * @param UID 用户 ID
     * @param uploadType 对应后台定义的 uploadType
     * @param filePart 文件
     */
    @Multipart
    @POST("v-upload/v1/{UID}/file")
    Call<BaseResponseModel<String>> uploadFile(@Path("UID") String UID,@Query("uploadType") int uploadType,@Query("mid") String mid, @Part List<MultipartBody.Part> filePart, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 获取本地头像图片列表
     */
    @GET("v1/user/feed/local/head/img")
    Call<BaseResponseModel<List<String>>> getLocalHeadImages( @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 查看礼物排行榜
     */
    @GET("v1/user/{UID}/gift/rank")
    Call<BaseResponseModel<RankTypeModel>> getGiftRank(@Path("UID") String UID, @Query("rankType") int rankType, @Query("limit") String limit, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 查询用户设置开关
     */
    @GET("v1/user/{UID}/settings")
    Call<BaseResponseModel<UserSettingRespond>> getUserSettings(@Path("UID") String UID, @Query("settingFlag") int settingFlag, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 更新用户设置开关
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}/settings")
    Call<BaseResponseModel<Boolean>> updateUserSettings(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 加入活动
     * @param UID 用户 ID
     */
    @GET("v1/activities/{uid}/join/{type}")
    Call<BaseResponseModel<ActivityJoinModel>> joinActivity(@Path("uid") String UID, @Path("type") int status, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取用户可送礼物列表
     * @param UID 用户 ID
     */
    @GET("v1/user/{UID}/giftlist")
    Call<BaseResponseModel<List<GiftBean>>> getUserGiftList(@Path("UID") String UID, @Query("goodsType") int goodsType, @Query("lang") String lang, @Query("page") int page, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 给某个用户赠送礼物
     * @param UID 用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}/send/gift/{TOUID}")
    Call<BaseResponseModel<SendGift>> sendGift(@Path("UID") String UID, @Path("TOUID") String FUID, @Body HashMap<String, Object> giftId, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 获取对方赠送我的所有礼物
     * @param UID 用户 ID
     * @return  List<StrangerUser>
     */
    @GET("v1/user/{UID}/source/gifts")
    Call<BaseResponseModel<List<StrangerUser>>> getSourceGifts(@Path("UID") String UID, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 发送聊天消息
     * @param UID 当前用户 ID
     * @param FUID 对方 ID
     * @param message
     */
    @Headers("Content-Type:application/json")
    @POST("v1/chatmsg/{UID}/send/{FUID}")
    Call<BaseResponseModel<String>> sendChatMessage(@Path("UID") String UID, @Path("FUID") String FUID, @Body HashMap<String,Object> message,@Header("uid") String uid, @Header("sign") String sign);



    /**
     * 申请头像审核
     * @param UID 用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}/appeal/headimg")
    Call<BaseResponseModel<String>> appealHeadImg(@Path("UID") String UID, @Body Map<String,Object> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 申请头像审核
     * @param UID 用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v2/user/{UID}/appeal/headimg")
    Call<BaseResponseModel<String>> appealHeadImgV2(@Path("UID") String UID, @Body Map<String,Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 通过 sendold 接口发送聊天消息
     * @param UID 用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/chatmsg/{UID}/sendold/{FUID}")
    Call<BaseResponseModel<String>> resendChatMessage(@Path("UID") String UID, @Path("FUID") String FUID, @Body HashMap<String,Object> messageId,@Header("uid") String uid, @Header("sign") String sign);



    /**
     * 刷新聊天token
     * @param UID 用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/chatmsg/{UID}/refresh/token")
    Call<BaseResponseModel<String>> refreshChatToken(@Path("UID") String UID, @Body Map<String,Object> params,@Header("uid") String uid, @Header("sign") String sign);


    /**
     * 获取用户喜欢的标签
     * @param UID 用户 ID
     * @return  List<Hobbies>
     */
    @GET("v1/user/{UID}/interest/tags")
    Call<BaseResponseModel<List<Hobbies>>> getHobbies(@Path("UID") String UID,@Header("uid") String uid, @Header("sign") String sign);

    /**
     * Sends a GET with no query or body and returns the user's coin balance as a GoldAmount.
     * Retrofit throws IllegalArgumentException when the UID path value is null, so the call cannot
     * be built without an id. A null uid or sign header is left out of the request rather than
     * sent empty. For example, getCoinNum("42", "42", s) requests v1/user/42/coin/num with headers
     * uid: 42 and sign: s.
     */
    @GET("v1/user/{UID}/coin/num")
    Call<BaseResponseModel<GoldAmount>> getCoinNum(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

    @POST("v1/user/{UID}/coin/consume")
    Call<BaseResponseModel<ConsumeResult>> consumeCoin(@Path("UID") String UID, @Query("goodsNo") String goodsNo, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 消耗金币查看喜欢我的用户
     */
    @POST("v1/user/{UID}/coin/consume/wholikeme")
    Call<BaseResponseModel<ConsumeResult>> consumeCoinWhoLikeMe(@Path("UID") String UID, @Query("targetUid") String targetUid, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * The fixed Content-Type header declares JSON. The params map is turned into the request body
     * by whichever converter the Retrofit instance was built with, so the map's keys become the
     * body's field names. The parsed answer comes back as a SignInModel inside the usual envelope.
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}/signin")
    Call<BaseResponseModel<SignInModel>> signIn(@Path("UID") String UID, @Body Map<String,Object> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 翻译聊天内容
     * @param UID 用户 ID
     * @param text 翻译的文本
     * @param source 源语言
     * @param language 翻译出来的结果语言
     */

    @GET("v1/chatmsg/{UID}/translate")
    Call<BaseResponseModel<String>> translateText(@Path("UID") String UID, @Query("text") String text, @Query("source") String source, @Query("target") String language, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 获取服务器的通知开关配置
     * @param UID 用户 ID
     * @param language 地区
     */
    @GET("v1/msgPush/{uid}/config")
    Call<BaseResponseModel<PushConfigModel>> getPushConfig(@Path("uid") String UID,@Query("countryCode") String language,@Header("uid") String header_uid, @Header("sign") String sign);


    /**
     * 购买金币包
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}/buy/coinbag")
    Call<BaseResponseModel<Boolean>> buyCoinBag(@Path("UID") String UID, @Body RequestBody body, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 任务列表
     * @param UID 当前用户 ID
     */
    @GET("v1/user/{UID}/tasks")
    Call<BaseResponseModel<List<GoldTask>>> getUserTasks(@Path("UID") String UID, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 附加任务列表
     * @param UID 当前用户 ID
     */
    @GET("v1/user/{UID}/tasks/additional")
    Call<BaseResponseModel<GoldTaskInfo>> getAdditionalTasks(@Path("UID") String UID, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 语音通话邀请
     * @param uid 当前用户ID
     * @param targetUid 对方用户ID
     */
    @GET("v1/chatmsg/{UID}/voice/invite/{FUID}")
    Call<BaseResponseModel<String>>  getVoiceInvite(@Path("UID") String uid, @Path("FUID") String targetUid, @QueryMap Map<String,Object> params, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 邀请用户
     * @param UID 当前用户 ID
     * @param FUID 对方用户 ID
     */
    @GET("v1/user/{UID}/invite/{FUID}")
    Call<BaseResponseModel<InviteModel>> getInvite(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params,@Header("uid") String uid, @Header("sign") String sign);
    /**
     * facePK
     * @param UID 当前用户 ID
     */
    @GET("v1/activities/{uid}/facepk/{targetUid}")
    Call<BaseResponseModel<FacePKResult>> getFacePk(@Path("uid") String UID, @Path("targetUid") String FUID, @Query("url") String uri1,@Query("targetUrl") String uri2, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * facePK信息
     * @param UID 当前用户 ID
     */
    @GET("v1/activities/{uid}/facepk/info")
    Call<BaseResponseModel<DatingStatusResponse>> getFacePkInfo(@Path("uid") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * facePK 配对人员
     * @param UID 当前用户 ID
     */
    @GET("v1/activities/{uid}/facepk/competitors")
    Call<BaseResponseModel<List<TargetUser>>> getFacePkCompetitors(@Path("uid") String UID, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 玩游戏 发送邀请
     * @param UID 当前用户 ID
     */
    @GET("v1/chatmsg/{UID}/game/invite/{FUID}")
    Call<BaseResponseModel<String>> sendGameInvite(@Path("UID") String UID, @Path("FUID") String FUID, @Query("msgType") int msgType, @Query("actionType") int actionType, @Query("roomId") String roomId, @Query("gameFlag") String gameFlag, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 玩游戏 获取房间信息
     */
    @GET("v1/chatmsg/game/{ROOMID}")
    Call<BaseResponseModel<String>> getGameRoom(@Path("ROOMID") String roomId, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取语音房间信息
     */
    @GET("v1/chatmsg/voice/{ROOMID}")
    Call<BaseResponseModel<String>> getVoiceRoom(@Path("ROOMID") String roomId, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 广场 所有图片
     * @param UID 当前用户 ID
     */
    @GET("v1/square/{uid}/images")
    Call<BaseResponseModel<List<HotUserModel>>> getSquareImages(@Path("uid") String UID, @Query("countryCode") String countryCode, @Query("limit") int limit, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 广场 用户活动
     * @param UID 当前用户 ID
     */
    @GET("v1/square/{UID}/activity/{activityID}")
    Call<BaseResponseModel<String>> getSquareActivity(@Path("UID") String UID, @Path("activityID") String activityId, @Query("likeGender")  int likeGender, @Query("gender")  int gender, @Query("vip")  int vip, @Query("flag")  int flag, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 广场 用户状态
     * @param UID 当前用户 ID
     */
    @GET("v1/square/{UID}/activity/{FUID}/status")
    Call<BaseResponseModel<GameStatusResponse>> getSquareActivityStatus(@Path("UID") String UID, @Path("FUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 广场 活动信息
     * @param UID 当前用户 ID
     */
    @GET("v1/square/{UID}/activity/info")
    Call<BaseResponseModel<DatingStatusResponse>> getSquareActivityInfo(@Path("UID") String UID, @Query("gameFlag") String gameFlag, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 广场 like
     * @param UID 当前用户 ID
     */
    @POST("v1/square/{UID}/like/{FUID}")
    Call<BaseResponseModel<DatingActionResponse>> likeDating(@Path("UID") String UID, @Path("FUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 广场 unmatch
     * @param UID 当前用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/square/{UID}/unmatch/{FUID}")
    Call<BaseResponseModel<Boolean>> unmatchSquare(@Path("UID") String UID, @Path("FUID") String FUID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 广场 dislike
     * @param UID 当前用户 ID
     */
    @POST("v1/square/{UID}/dislike/{FUID}")
    Call<BaseResponseModel<DatingActionResponse>> dislikeSquare(@Path("UID") String UID, @Path("FUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取相册列表
     * @param UID 当前用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{uid}/feed/{targetUid}/list")
    Call<BaseResponseModel<PhotoList>> getUserFeed(@Path("uid") String UID, @Path("targetUid") String targetUid,@Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 设置相册可见性
     * @param UID 当前用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{uid}/feed/visible")
    Call<BaseResponseModel<Boolean>> setFeedVisible(@Path("uid") String UID, @Body ArrayList<HashMap<String,Object>> params, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 保存相册列表
     * @param UID 当前用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{uid}/feed/save")
    Call<BaseResponseModel<List<PhotoList.Photo>>> saveFeed(@Path("uid") String UID, @Body ArrayList<HashMap<String,Object>> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 删除相册列表
     * @param UID 当前用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{uid}/feed/delete")
    Call<BaseResponseModel<Boolean>> deleteFeed(@Path("uid") String UID, @Body ArrayList<HashMap<String,Object>> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 上报分数
     * @param UID 当前用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/ctree/{uid}/score/report")
    Call<BaseResponseModel<Boolean>> reportScore(@Path("uid") String UID, @Body HashMap<String,Object> score, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取摇钱树参与人员
     * @param UID 当前用户 ID
     */
    @GET("v1/ctree/{uid}/players/{roomId}")
    Call<BaseResponseModel<MoneyTreeInfo>> getMoneyTreePlayers(@Path("uid") String UID, @Path("roomId") String roomId, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取摇钱树结果
     * @param UID 当前用户 ID
     */
    @GET("v1/ctree/{uid}/result/{roomId}")
    Call<BaseResponseModel<List<MoneyTreeUser>>> getMoneyTreeResult(@Path("uid") String UID, @Path("roomId") String roomId, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 上报摇钱树状态
     * @param UID 当前用户 ID
     */
    @GET("v1/ctree/{uid}/sub/report")
    Call<BaseResponseModel<MoneyTreeInfo>> getSubReport(@Path("uid") String UID, @Query("roomId") String roomId, @Query("status") int status, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * exit摇钱树
     * @param UID 当前用户 ID
     */
    @GET("v1/ctree/{uid}/exit")
    Call<BaseResponseModel<Boolean>> exitMoneyTree(@Path("uid") String UID, @Query("roomId") String roomId, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 查看周星排行榜
     */
    @GET("v1/ctree/{uid}/weekly/star")
    Call<BaseResponseModel<List<RankModel>>> getWeeklyStars(@Path("uid") String uid, @Header("uid") String header_uid, @Header("sign") String sign);


    /**
     * JOIN摇钱树
     * @param UID 当前用户 ID
     */
    @GET("v1/ctree/{uid}/join")
    Call<BaseResponseModel<MoneyTreeInfo>> joinMoneyTree(@Path("uid") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 周榜
     */
    @GET("v1/ctree/{uid}/weekly/rank")
    Call<BaseResponseModel<RankTypeModel>> getWeeklyRank(@Path("uid") String uid, @Header("uid") String header_uid, @Header("sign") String sign);



    /**
     * 查看金币商品
     */
    @GET("v1/user/{UID}/goods")
    Call<BaseResponseModel<List<GoldGoods>>> getGoods(@Path("UID") String UID, @Query("lang") String lang, @Query("cp") String cp, @Header("uid") String uid, @Header("sign") String sign);


    /**
     * 发送意见反馈
     */
    @Headers("Content-Type:application/json")
    @POST("v1/nau/user/feedback")
    Call<BaseResponseModel<Boolean>> sendFeedback(@Body Map<String, Object> params);

    /**
     * 购买超级喜欢
     */
    @GET("v1/user/{uid}/buy/superLike")
    Call<BaseResponseModel<Boolean>> buySuperLike(@Path("uid") String uid, @Query("packageName") String packageName, @Query("productId") String productId, @Query("token") String token, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 购买反悔
     */
    @GET("v1/user/{uid}/buy/rewind")
    Call<BaseResponseModel<Boolean>> buyRewind(@Path("uid") String uid, @Query("packageName") String packageName, @Query("productId") String productId, @Query("token") String token, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 发送站内信
     * @param uid    发送飞鸽传书用户ID
     * @param msg 飞鸽传书内容
     * @param lang    飞鸽传书所选语言内容
     */
    @POST("v1/letter/{uid}/send")
    Call<BaseResponseModel<Boolean>> sendLetter(@Path("uid") String uid, @Query("msg") String msg, @Query("lang") String lang,@Header("uid") String header_uid, @Header("sign") String sign);


    /**
     * 回复站内信
     * @param fuid 回复者用户ID
     * @param tuid 接收者用户ID
     * @param msgId 被回复的消息 ID
     * @param msg 飞鸽传书内容
     * @param lang    飞鸽传书所选语言内容
     */
    @POST("v1/letter/{fuid}/reply/{tuid}")
    Call<BaseResponseModel<Boolean>> replyLetter(@Path("fuid") String fuid, @Path("tuid") String tuid, @Query("lang") String lang, @Query("msg") String msg, @Query("msgId") String msgId, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 获取站内信数量
     * @param uid 用户 ID
     */
    @GET("v1/letter/{uid}/count")
    Call<BaseResponseModel<String>> getLetterCount(@Path("uid") String uid, @Header("uid") String header_uid, @Header("sign") String sign);


    /**
     * 运势计算
     */
    @POST("v1/activities/{uid}/fortune/calculate")
    Call<BaseResponseModel<FortuneResult>> calculateFortune(@Path("uid") String uid, @Body Map<String, Object> params, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 获取国家对应的地区 ID 列表
     */
    @GET("v1/user/nau/areaIds")
    Call<BaseResponseModel<List<Integer>>> getAreaIds(@Query("countryCode") String countryCode);


    /**
     * 获取用户收到的礼物
     */
    @GET("v1/user/{UID}/gifts/{targetUid}")
    Call<BaseResponseModel<List<GiftBean>>> getUserGifts(@Path("UID") String UID, @Path("targetUid") String targetUid,@Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);



    /**
     * VIP 折扣接口
     */
    @GET("v1/user/{UID}/subscription/discount")
    Call<BaseResponseModel<VIPSalesBean>> getVipDiscount(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取订阅状态
     */
    @GET("v1/user/{UID}/subscription/status")
    Call<BaseResponseModel<UserIdentityResult>> getSubscriptionStatus(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取订阅商品
     */
    @GET("v1/user/subscription/goods")
    Call<BaseResponseModel<List<SubGoodsResponse>>> getSubscriptionGoods(@Query("app") String app, @Query("uid") String uid, @Query("subscriptionType") String subscriptionType, @Query("platform") int platform, @Header("uid") String header_uid, @Header("sign") String sign);


    /**
     * 订阅购买完成后通知后台
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{UID}/subscription/callback")
    Call<BaseResponseModel<UserIdentityResult>> subscriptionCallback(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取赠送 VIP 的状态
     */
    @GET("v1/square/give/{uid}/vip")
    Call<BaseResponseModel<FreeVIPStatusResponse>> getFreeVipStatus(@Path("uid") String uid, @Header("uid") String header_uid, @Header("sign") String sign);



    /**
     * 在线状态
     */
    @GET("v1/user/{UID}/online")
    Call<BaseResponseModel<String>> getOnlineStatus(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * The UID argument fills the {uid} segment and targetUid fills {targetUid}, so
     * getUserBaseInfo("7", "9", "7", s) requests v1/user/7/base/9, with the separate uid header
     * also set to 7. The reply is parsed as a UserBaseInfo. This endpoint and getUserProfile share
     * the same uid/targetUid path shape but end in base and profile and return different types.
     */
    @GET("v1/user/{uid}/base/{targetUid}")
    Call<BaseResponseModel<UserBaseInfo>> getUserBaseInfo(@Path("uid") String UID, @Path("targetUid") String targetUid,@Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取用户资料
     * @param uid
     * @param targetUid
     */
    @GET("v1/user/{uid}/profile/{targetUid}")
    Call<BaseResponseModel<UserProfileInfo>> getUserProfile(@Path("uid") String uid, @Path("targetUid") String targetUid, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 举报用户
     * @param uid 当前用户 ID
     * @param reportUid 被举报用户 ID
     */
    @Headers("Content-Type:application/json")
    @POST("v1/user/{uid}/report/{reportUid}")
    Call<BaseResponseModel<String>> reportUser(@Path("uid") String uid, @Path("reportUid") String reportUid, @Body HashMap<String, Object> params, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 获取好友分组列表
     */
    @GET("v1/friends/{UID}/group")
    Call<BaseResponseModel<FriendListResult>> getFriendGroup(@Path("UID") String UID, @Query("listType") int listType, @Query("groupType") int groupType, @Query("startTime") long startTime, @Header("uid") String header_uid, @Header("sign") String sign);

    /**
     * 设置好友置顶
     */
    @POST("v1/friends/{UID}/topper/{FUID}")
    Call<BaseResponseModel<String>> setFriendTopper(@Path("UID") String UID, @Path("FUID") String targetUid, @Query("type") int groupType, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 解除匹配
     */
    @Headers("Content-Type:application/json")
    @POST("v1/friends/{UID}/unmatch/{FUID}")
    Call<BaseResponseModel<String>> unmatchUser(@Path("UID") String UID, @Path("FUID") String FUID, @Body HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 获取好友状态
     */
    @GET("v2/friends/{UID}/status/{FUID}/{groupType}")
    Call<BaseResponseModel<UserInListModel>> getFriendStatus(@Path("UID") String UID, @Path("FUID") String FUID, @Path("groupType") String groupType, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 删除旧好友
     */
    @DELETE("v1/friends/{UID}/old")
    Call<BaseResponseModel<String>> deleteOldFriends(@Path("UID") String UID, @Query("friendState") int groupType, @Header("uid") String uid, @Header("sign") String sign);
    /**
     * 删除聊天记录
     */
    @DELETE("v1/chatmsg/{UID}/{FUID}")
    Call<BaseResponseModel<String>> deleteChat(@Path("UID") String UID, @Path("FUID") String FUID, @Query("friendType") int groupType, @Header("uid") String uid, @Header("sign") String sign);

    /**
     * 删除消息
     */
    @DELETE("v1/chatmsg/{UID}/{FUID}/{msgID}")
    Call<BaseResponseModel<String>> deleteMessage(@Path("UID") String UID, @Path("FUID") String FUID, @Path("msgID") String msgID, @Query("msgFlag") int msgFlag, @Header("uid") String uid, @Header("sign") String sign);



    /**
     * 检查是否已匹配
     */
    @GET("v1/friends/{UID}/match/{fUID}")
    Call<BaseResponseModel<Boolean>> checkMatch(@Path("UID") String uid, @Path("fUID") String targetUid, @Header("uid") String header_uid, @Header("sign") String sign);


    /**
     * 获取 ChatSwitch
     */
    @GET("v1/user/func/show/{targetUid}")
    Call<BaseResponseModel<ChatSwitchResponse>> getFuncShow(@Path("targetUid") String UID,  @Header("uid") String uid, @Header("sign") String sign);


    /** appealHeadImg under the name its callers use. */
    @Headers("Content-Type:application/json")
        @POST("v1/user/{UID}/appeal/headimg")
    Call<BaseResponseModel<String>> appealHeadImage(@Path("UID") String UID, @Body Map<String,Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** getVoiceRoom under the name its callers use. */
    @GET("v1/chatmsg/voice/{ROOMID}")
    Call<BaseResponseModel<String>> checkVoiceInvite(@Path("ROOMID") String roomId, @Header("uid") String uid, @Header("sign") String sign);

    /** deleteChat under the name its callers use. */
    @DELETE("v1/chatmsg/{UID}/{FUID}")
    Call<BaseResponseModel<String>> deleteAllMessages(@Path("UID") String UID, @Path("FUID") String FUID, @Query("friendType") int groupType, @Header("uid") String uid, @Header("sign") String sign);

    /** dislikeUser under the name its callers use. */
    @POST("v1/sns/{UID}/dislike/{FUID}")
    Call<BaseResponseModel<LikeResult>> dislike(@Path("UID") String UID, @Path("FUID") String FUID, @Query("userType") int userType, @Header("uid") String uid, @Header("sign") String sign);

    /** getSquareActivityInfo under the name its callers use. */
    @GET("v1/square/{UID}/activity/info")
    Call<BaseResponseModel<DatingStatusResponse>> getActivityInfo(@Path("UID") String UID, @Query("gameFlag") String gameFlag, @Header("uid") String uid, @Header("sign") String sign);

    /** getSquareActivityStatus under the name its callers use. */
    @GET("v1/square/{UID}/activity/{FUID}/status")
    Call<BaseResponseModel<GameStatusResponse>> getActivityStatus(@Path("UID") String UID, @Path("FUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);

    /** getChatDetail under the name its callers use. */
    @GET("v1/chatmsg/{UID}/detail/{FUID}")
    Call<BaseResponseModel<List<FireBaseMessage>>> getChatMessageDetail(@Path("UID") String UID, @Path("FUID") String FUID, @Query("startTime") long startTime, @Query("endTime") long endTime, @Header("uid") String uid, @Header("sign") String sign);

    /** getSquareActivityStatus under the name its callers use. */
    @GET("v1/square/{UID}/activity/{FUID}/status")
    Call<BaseResponseModel<GameStatusResponse>> getGameStatus(@Path("UID") String UID, @Path("FUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);

    /** getUserGiftList under the name its callers use. */
    @GET("v1/user/{UID}/giftlist")
    Call<BaseResponseModel<List<GiftBean>>> getGiftList(@Path("UID") String UID, @Query("goodsType") int goodsType, @Query("lang") String lang, @Query("page") int page, @Header("uid") String uid, @Header("sign") String sign);

    /** getGiftRank under the name its callers use. */
    @GET("v1/user/{UID}/gift/rank")
    Call<BaseResponseModel<RankTypeModel>> getGiftRankList(@Path("UID") String UID, @Query("rankType") int rankType, @Query("limit") String limit, @Header("uid") String uid, @Header("sign") String sign);

    /** getSquareImages under the name its callers use. */
    @GET("v1/square/{uid}/images")
    Call<BaseResponseModel<List<HotUserModel>>> getHotUsers(@Path("uid") String UID, @Query("countryCode") String countryCode, @Query("limit") int limit, @Header("uid") String uid, @Header("sign") String sign);

    /** getUserGifts under the name its callers use. */
    @GET("v1/user/{UID}/gifts/{targetUid}")
    Call<BaseResponseModel<List<GiftBean>>> getReceivedGifts(@Path("UID") String UID, @Path("targetUid") String targetUid,@Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /** getVipDiscount under the name its callers use. */
    @GET("v1/user/{UID}/subscription/discount")
    Call<BaseResponseModel<VIPSalesBean>> getSubscriptionDiscount(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /** getSysUsers under the name its callers use. */
    @GET("v1/user/{uid}/sys/{lang}")
    Call<BaseResponseModel<UserInListModel>> getSystemUser(@Path("uid") String UID,@Path("lang") String language ,@Header("uid") String uid, @Header("sign") String sign);

    /** getWeeklyRank under the name its callers use. */
    @GET("v1/ctree/{uid}/weekly/rank")
    Call<BaseResponseModel<RankTypeModel>> getWeeklyRankList(@Path("uid") String uid, @Header("uid") String header_uid, @Header("sign") String sign);

    /** getWeeklyStars under the name its callers use. */
    @GET("v1/ctree/{uid}/weekly/star")
    Call<BaseResponseModel<List<RankModel>>> getWeeklyStarList(@Path("uid") String uid, @Header("uid") String header_uid, @Header("sign") String sign);

    /** likeUser under the name its callers use. */
    @POST("v1/sns/{UID}/like/{FUID}")
    Call<BaseResponseModel<LikeResult>> like(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** markChatRead under the name its callers use. */
    @POST("v1/chatmsg/{UID}/read/{FUID}")
    Call<BaseResponseModel<String>> markRead(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** subscriptionCallback under the name its callers use. */
    @Headers("Content-Type:application/json")
        @POST("v1/user/{UID}/subscription/callback")
    Call<BaseResponseModel<UserIdentityResult>> reportSubscription(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** getSquareActivity under the name its callers use. */
    @GET("v1/square/{UID}/activity/{activityID}")
    Call<BaseResponseModel<String>> requestActivity(@Path("UID") String UID, @Path("activityID") String activityId, @Query("likeGender")  int likeGender, @Query("gender")  int gender, @Query("vip")  int vip, @Query("flag")  int flag, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

    /** sendGameInvite under the name its callers use. */
    @GET("v1/chatmsg/{UID}/game/invite/{FUID}")
    Call<BaseResponseModel<String>> sendGameInviteAction(@Path("UID") String UID, @Path("FUID") String FUID, @Query("msgType") int msgType, @Query("actionType") int actionType, @Query("roomId") String roomId, @Query("gameFlag") String gameFlag, @Header("uid") String uid, @Header("sign") String sign);

    /** getVoiceInvite under the name its callers use. */
    @GET("v1/chatmsg/{UID}/voice/invite/{FUID}")
    Call<BaseResponseModel<String>> sendVoiceInvite(@Path("UID") String uid, @Path("FUID") String targetUid, @QueryMap Map<String,Object> params, @Header("uid") String header_uid, @Header("sign") String sign);

    /** setFriendTopper under the name its callers use. */
    @POST("v1/friends/{UID}/topper/{FUID}")
    Call<BaseResponseModel<String>> setFriendTop(@Path("UID") String UID, @Path("FUID") String targetUid, @Query("type") int groupType, @Header("uid") String uid, @Header("sign") String sign);

    /** updateUserSettings under the name its callers use. */
    @Headers("Content-Type:application/json")
        @POST("v1/user/{UID}/settings")
    Call<BaseResponseModel<Boolean>> setUserSettings(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** rewindLike under the name its callers use. */
    @POST("v1/sns/{UID}/rewind/{FUID}")
    Call<BaseResponseModel<LikeResult>> undo(@Path("UID") String UID, @Path("FUID") String FUID, @QueryMap HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** unmatchUser under the name its callers use. */
    @Headers("Content-Type:application/json")
        @POST("v1/friends/{UID}/unmatch/{FUID}")
    Call<BaseResponseModel<String>> unmatchFriend(@Path("UID") String UID, @Path("FUID") String FUID, @Body HashMap<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

    /** getSquareActivityStatus under the name its callers use. */
    @GET("v1/square/{UID}/activity/{FUID}/status")
    Call<BaseResponseModel<GameStatusResponse>> getDatingStatus(@Path("UID") String UID, @Path("FUID") String FUID, @Header("uid") String uid, @Header("sign") String sign);

    /** getOnlineStatus under the name its callers use. */
    @GET("v1/user/{UID}/online")
    Call<BaseResponseModel<String>> getOnlineState(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /** getFuncShow under the name its callers use. */
    @GET("v1/user/func/show/{targetUid}")
    Call<BaseResponseModel<ChatSwitchResponse>> getChatSwitch(@Path("targetUid") String UID, @Header("uid") String uid, @Header("sign") String sign);

    /** getGameRoom under the name its callers use. */
    @GET("v1/chatmsg/game/{ROOMID}")
    Call<BaseResponseModel<String>> checkGameRoom(@Path("ROOMID") String roomId, @Header("uid") String uid, @Header("sign") String sign);

    /** getLocalHeadImages under the name its callers use. */
    @GET("v1/user/feed/local/head/img")
    Call<BaseResponseModel<List<String>>> getHeadImageList(@Header("uid") String uid, @Header("sign") String sign);

    /** resendChatMessage under the name its callers use. */
    @Headers("Content-Type:application/json")
    @POST("v1/chatmsg/{UID}/sendold/{FUID}")
    Call<BaseResponseModel<String>> sendOldChatMessage(@Path("UID") String UID, @Path("FUID") String FUID, @Body HashMap<String, Object> message, @Header("uid") String uid, @Header("sign") String sign);

    /** translateText under the name its callers use. */
    @GET("v1/chatmsg/{UID}/translate")
    Call<BaseResponseModel<String>> translate(@Path("UID") String UID, @Query("text") String text, @Query("source") String source, @Query("target") String language, @Header("uid") String uid, @Header("sign") String sign);

    /** getRecommendUsers under the name its callers use. */
    @GET("v1/sns/recommend")
    Call<BaseResponseModel<List<UserMatchModel>>> getNearByUsers(@Query("page") int page, @Query("pageSize") int pageSize, @Query("longitude") String longitude, @Query("latitude") String latitude, @Query("countryCode") String countryCode, @Query("language") String language, @Header("api-version") String apiVersion);

    /** getUserRecommend under the name its callers use. */
    @GET("v1/sns/{UID}/recommend")
    Call<BaseResponseModel<List<UserMatchModel>>> getRecommentUsers(@Path("UID") String UID, @Query("page") int pageNum, @Query("pageSize") int pageSize, @Query("longitude") String longitude, @Query("latitude") String latitude, @Query("startAge") int startAge, @Query("endAge") int endAge, @Query("gender") int gender, @Query("countryCode") String countryCode, @Query("language") String language, @Query("distance") int distance, @Query("dc") int dc, @Header("uid") String headerUid, @Header("sign") String sign, @Header("api-version") String apiVersion);
}
