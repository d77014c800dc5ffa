package tax.szz.ai.sdk.api.entity.image;

/**
 * 生成图片的请求参数，各模型在此基础上扩展自己的字段
 */
public class ImageRequest {

}
