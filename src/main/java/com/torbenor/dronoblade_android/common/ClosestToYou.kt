/*
 * Draws a padded card in the theme's secondary color with a header row (a location icon plus
 * "Closest to you" and a distance) above caller-supplied content. printDistance treats the
 * distance as meters and turns it into short text for that header.
 */
package com.torbenor.dronoblade_android.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.R

@Composable
fun ClosestToYouCard(distance: Double, Content: @Composable () -> Unit){
    /**
     * @description represents panel where nearest to you dronomyo is displayed
     * @param {distance} distance to the closest dronomyo
     * @param {Content} content that is displayed in the middle of card
     */
    Card(modifier = Modifier
        .padding(10.dp), backgroundColor = MaterialTheme.colors.secondary,
    elevation = 2.dp
    ) {

        Column (
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            // IntrinsicSize.Min sizes the row to its children's intrinsic height, so bottom
            // alignment lines the 18dp icon up with the bottom of the text.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                verticalAlignment = Alignment.Bottom
                ) {
                Image(painter = painterResource(id = R.drawable.location_dot), contentDescription = "location",
                    modifier = Modifier
                        .height(18.dp)
                        .padding(horizontal = 10.dp, vertical = 1.dp))
                Text(text = "Closest to you (${printDistance(distance)})")
            }
            // The slot comes after the header row, so it always appears below it in the same
            // column.
            Content()
        }
    }
}

private fun printDistance(dist: Double?): String {
    return if(dist == null){
        "-m"
    } else{
        // The range is inclusive, so 1000.0 still prints "1000m" while 1000.5 switches to
        // kilometers.
        if(dist in 0.0..1000.0){
            String.format("%dm", dist.toInt())
        }else{
            // toInt truncates rather than rounds, so 2999.0 / 1000 = 2.999 prints "2km".
            String.format("%dkm", (dist/1000).toInt())
        }
    }
}
