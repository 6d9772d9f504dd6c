package request

import contract.PickMedia

/** What a photo-picker contract is asked to show. */
class MediaRequest {
    lateinit var mediaType: PickMedia.MediaType
}
