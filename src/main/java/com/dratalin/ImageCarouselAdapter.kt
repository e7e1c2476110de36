/*
 * Adapter showing a fixed list of image resources as an endlessly looping carousel, where a huge
 * item count plus modulo indexing repeats the images.
 */
package com.dratalin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

class ImageCarouselAdapter(private val imageResIds: List<Int>) : RecyclerView.Adapter<ImageCarouselAdapter.ImageViewHolder>() {


    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: AppCompatImageView = itemView.findViewById(R.id.dz)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cq, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Wraps the position into the list, so with 3 images position 7 shows index 1; the list
        // must be non-empty, or the modulo throws.
        holder.image.setImageResource(imageResIds[position % imageResIds.size])
    }

    // Very large count so the images loop endlessly
    override fun getItemCount(): Int = Int.MAX_VALUE
}
