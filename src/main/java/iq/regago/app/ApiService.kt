/*
 * Declares the app's HTTP API as a Retrofit interface, with one suspend function per endpoint
 * whose return type is the decoded response body. Paths have no leading slash, so Retrofit
 * resolves them against the base URL's path. Because these are suspend functions returning a body
 * type, a non-2xx response throws Retrofit's HttpException rather than returning a value. Several
 * calls form pairs: requestOtp starts what verifyOtp finishes, forgotPassword precedes
 * resetPassword, and deleteCode precedes deleteAccount. Query parameters that are null are left
 * out of the URL.
 */
package iq.regago.app

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime from these annotations, so a method's signature
 * and annotations are its whole contract.
 */
interface ApiService {
    /**
     * Every filter defaults to null and is dropped when null, so cars() fetches the unfiltered
     * list. For example, cars(city = "A", maxPrice = 50) sends ?city=A&maxPrice=50.
     */
    @GET("cars")
    suspend fun cars(
        @Query("city") city: String? = null,
        @Query("category") category: String? = null,
        @Query("q") q: String? = null,
        @Query("maxPrice") maxPrice: Int? = null,
        @Query("transmission") transmission: String? = null,
        @Query("armored") armored: String? = null,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
    ): CarListResponse

    /**
     * Retrofit URL-encodes the id before putting it into the path, so an id containing a slash
     * stays a single path segment.
     */
    @GET("cars/{id}")
    suspend fun car(@Path("id") id: String, @Query("locale") locale: String? = null): CarDetail

    /**
     * Returns the same CarListResponse shape as cars, popularCars and favorites, so one list model
     * serves all four.
     */
    @GET("construction")
    suspend fun construction(@Query("equipmentType") equipmentType: String? = null): CarListResponse

    /**
     * The range pairs yearFrom/yearTo and minPrice/maxPrice are sent exactly as given; nothing
     * here checks that a lower bound is below its upper bound.
     */
    @GET("sale")
    suspend fun saleCars(
        @Query("city") city: String? = null,
        @Query("make") make: String? = null,
        @Query("yearFrom") yearFrom: Int? = null,
        @Query("yearTo") yearTo: Int? = null,
        @Query("minPrice") minPrice: Int? = null,
        @Query("maxPrice") maxPrice: Int? = null,
        @Query("currency") currency: String? = null,
        @Query("q") q: String? = null,
    ): SaleListResponse

    @GET("sale/{id}")
    suspend fun saleCar(@Path("id") id: String, @Query("locale") locale: String? = null): SaleDetail

    @GET("sale/meta")
    suspend fun saleMeta(@Query("locale") locale: String? = null): SaleMeta

    @POST("sale")
    suspend fun createSale(@Body req: SaleCreateReq): SaleCreateResponse

    @GET("cars/popular")
    suspend fun popularCars(): CarListResponse

    @GET("slides")
    suspend fun slides(): SlidesResponse

    /**
     * Unlike most locale parameters here, locale has no default, so every caller must pass it,
     * even if only as null.
     */
    @GET("i18n")
    suspend fun i18n(@Query("locale") locale: String?): I18nResponse

    @GET("cross-promo")
    suspend fun crossPromo(@Query("locale") locale: String? = null): CrossPromoResponse

    @GET("config")
    suspend fun config(): AppConfig

    /**
     * The slug is path-encoded like an id, and locale must be passed explicitly, as in i18n.
     */
    @GET("legal/{slug}")
    suspend fun legal(@Path("slug") slug: String, @Query("locale") locale: String?): LegalDoc

    @GET("payment-methods")
    suspend fun paymentMethods(): PaymentMethodsResponse

    @GET("notifications")
    suspend fun notifications(): NotificationsResponse

    @GET("notifications/unread")
    suspend fun unreadCount(): UnreadCountResponse

    /**
     * Returns DeviceAck, the same acknowledgement type used by deleteNotification and
     * registerDevice.
     */
    @POST("notifications/read")
    suspend fun markNotifRead(@Body req: NotifReadReq): DeviceAck

    @DELETE("notifications/{id}")
    suspend fun deleteNotification(@Path("id") id: String): DeviceAck

    @GET("conversations")
    suspend fun conversations(): ConversationsResponse

    @GET("conversations/{id}")
    suspend fun thread(@Path("id") id: String): ThreadResponse

    /**
     * Returns the same StartConversation type as assistantHandoff, so both ways of opening a
     * thread give the caller the same result shape.
     */
    @POST("conversations")
    suspend fun startConversation(@Body req: StartConvReq): StartConversation

    @POST("conversations/{id}/messages")
    suspend fun sendMessage(@Path("id") id: String, @Body req: SendMsgReq): SendAck

    @POST("assistant")
    suspend fun assistant(@Body req: AssistantReq): AssistantReply

    @POST("assistant/handoff")
    suspend fun assistantHandoff(@Body req: HandoffReq): StartConversation

    /**
     * Its SignupResponse type differs from the AuthResponse returned by login and the verify
     * calls.
     */
    @POST("auth/signup")
    suspend fun signup(@Body req: SignupReq): SignupResponse

    /** Start a login challenge. */
    @POST("auth/request-otp")
    suspend fun requestOtp(@Body req: OtpReq): OtpRequestResponse

    /**
     * Returns AuthResponse, as do login, verifyEmail and verifyTwoFactor, so every sign-in route
     * ends in one result type.
     */
    @POST("auth/verify-otp")
    suspend fun verifyOtp(@Body req: VerifyOtpReq): AuthResponse

    /** Resend the signup verification code. */
    @POST("auth/resend-email-code")
    suspend fun resendEmailCode(@Body req: ResendEmailReq): OtpRequestResponse

    /** Verify the signup email code. */
    @POST("auth/verify-email")
    suspend fun verifyEmail(@Body req: EmailVerifyReq): AuthResponse

    /** Verify the email second factor. */
    @POST("auth/verify-2fa")
    suspend fun verifyTwoFactor(@Body req: EmailVerifyReq): AuthResponse

    /** Request a password-reset code by email. */
    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body req: ForgotPasswordReq): ForgotPasswordResponse

    /** Complete a password reset with the emailed code and a new password. */
    @POST("auth/reset-password")
    suspend fun resetPassword(@Body req: ResetPasswordReq): ForgotPasswordResponse

    @POST("auth/login")
    suspend fun login(@Body req: LoginReq): AuthResponse

    @GET("account")
    suspend fun profile(): Profile

    /**
     * Returns the updated Profile, so the caller has the new state without calling profile()
     * again.
     */
    @POST("account")
    suspend fun updateProfile(@Body req: UpdateProfileReq): Profile

    /** Request the account deletion code. */
    @POST("account/delete-code")
    suspend fun deleteCode(@Body req: EmptyReq = EmptyReq()): DeleteCodeAck

    /** Delete the account. The body carries the code requested via [deleteCode]. */
    @HTTP(method = "DELETE", path = "account", hasBody = true)
    suspend fun deleteAccount(@Body req: DeleteAccountReq): DeleteAck

    /**
     * GET and POST share the "verify" path and differ only by method: one reads the status, the
     * other submits data.
     */
    @GET("verify")
    suspend fun verifyStatus(): VerifyStatus

    @POST("verify")
    suspend fun verifySubmit(@Body req: VerifySubmitReq): VerifySubmit

    @GET("favorites")
    suspend fun favorites(): CarListResponse

    @POST("favorites")
    suspend fun toggleFavorite(@Body req: FavoriteReq): FavoriteToggle

    @GET("trips")
    suspend fun trips(): TripsResponse

    @POST("bookings")
    suspend fun createBooking(@Body req: BookingReq): BookingResponse

    @GET("owner/vehicles")
    suspend fun ownerVehicles(): OwnerVehiclesResponse

    @POST("owner/vehicles")
    suspend fun createVehicle(@Body req: CreateVehicleReq): CreateVehicleResponse

    @GET("owner/earnings")
    suspend fun ownerEarnings(): OwnerEarnings

    @POST("owner/cashout")
    suspend fun ownerCashout(): CashoutAck

    @GET("owner/receipts")
    suspend fun ownerReceipts(): OwnerReceiptsResponse

    /**
     * Shares its path with subscribe; only this GET takes a locale.
     */
    @GET("owner/subscription")
    suspend fun ownerSubscription(@Query("locale") locale: String? = null): OwnerSubscriptionResponse

    @POST("owner/subscription")
    suspend fun subscribe(@Body req: SubscribeReq): SubscribeResponse

    @GET("owner/bookings")
    suspend fun ownerBookings(): OwnerBookingsResponse

    @POST("owner/bookings/decision")
    suspend fun ownerDecision(@Body req: DecisionReq): BookingDecision

    @POST("bookings/sign")
    suspend fun signAgreement(@Body req: SignReq): SignResponse

    @POST("bookings/extend")
    suspend fun extendBooking(@Body req: ExtendReq): ExtendResponse

    /**
     * Returns DeviceAck, the same type as the notification read and delete calls.
     */
    @POST("devices")
    suspend fun registerDevice(@Body req: DeviceReq): DeviceAck

    /**
     * Upload one or more photos for a vehicle as multipart.
     */
    @Multipart
    @POST("owner/vehicles/{id}/photos")
    suspend fun uploadVehiclePhotos(
        @Path("id") id: String,
        @Part photos: List<MultipartBody.Part>,
    ): PhotoUploadResponse
}
